/*
 * Holds one DSP's ad in a bidding round; ObserverMan.finish builds one for each successful result.
 * Price, id and filter flag are read through the wrapper on each call, with getCpm falling back to
 * the item's configured cpm. The winner of a round is chosen by getCpm.
 */
package cn.privenex.sdk.request.network;

import cn.privenex.sdk.request.common.DspAdModelAdapter;
import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

/**
 * 一次竞价中一个 DSP 返回的广告
 */
public class AdInfoEntity {
    private final String searchId;
    private final ItemConfigEntity itemConfigEntity;
    private final Object adModel;
    private final IDspAdModelWrapper wrapper;
    private final int rankAdCount;

    public AdInfoEntity(String searchId, ItemConfigEntity itemConfigEntity, Object adModel, IDspAdModelWrapper wrapper, int rankAdCount) {
        this.searchId = searchId;
        this.itemConfigEntity = itemConfigEntity;
        this.adModel = adModel;
        this.wrapper = wrapper;
        this.rankAdCount = rankAdCount;
    }

    public String getSearchId() {
        return searchId;
    }

    public Object getAdModel() {
        return adModel;
    }

    public ItemConfigEntity getItemConfigEntity() {
        return itemConfigEntity;
    }

    /** 参与排序的广告数 */
    public int getRankAdCount() {
        // ObserverMan passes the number of successful results, so every entity in a round holds
        // the same count.
        return rankAdCount;
    }

    /** 竞价用的价格 */
    public int getCpm() {
        // Computed on each call: wrapper price 0 with configCpm 80 gives 80, while getEcpm gives
        // 0.
        return DspAdModelAdapter.getRealPrice(wrapper, itemConfigEntity.configCpm);
    }

    /** DSP 自己的出价 */
    public int getEcpm() {
        return wrapper.getPrice();
    }

    public boolean isFilterSDK() {
        return wrapper.isFilterSDK();
    }

    public String getAdID() {
        return wrapper.generateAdID();
    }
}
