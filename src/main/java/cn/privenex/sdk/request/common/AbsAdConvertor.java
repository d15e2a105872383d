/*
 * Base class for a bidding winner handed to the host as an ILotAdObjectProxy. The constructor
 * copies the ad model and search id out of the winning AdInfoEntity. bindView delegates to
 * convertAdEventView, and subclasses supply the view binding, video, splash and bidding reports.
 * The state listener is only stored here and read back through getAdStateListener, and
 * appendCurPageInfo adds page fields from the request extras to report maps.
 */
package cn.privenex.sdk.request.common;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.privenex.bridge.api.ILotAdObjectProxy;
import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.bridge.view.LotAdBannerProxyImpl;
import cn.privenex.sdk.request.network.AdInfoEntity;
import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

import java.util.Map;

/**
 * 竞价胜出的广告，交给宿主的广告对象；各 DSP 的子类负责绑定视图与上报
 */
public abstract class AbsAdConvertor implements ILotAdObjectProxy {
    protected Object adModel;
    protected IDspAdModelWrapper dspAdModelWrapper;
    protected AdInfoEntity observerEntity;
    protected LotAdRequestParam adRequestParam;
    protected String searchId;
    private ADStateListener adStateListener;

    public AbsAdConvertor(AdInfoEntity observerEntity, LotAdRequestParam requestParam) {
        this.observerEntity = observerEntity;
        this.adRequestParam = requestParam;
        // Model and search id are cached so subclasses read them without going through the entity.
        this.adModel = observerEntity.getAdModel();
        this.searchId = observerEntity.getSearchId();
    }

    @Override
    public ViewGroup bindView(ViewGroup container, ADEventListener listener) {
        // The host-facing bind goes straight to the subclass conversion and returns whatever that
        // returns.
        return convertAdEventView(container, listener);
    }

    @Override
    public void setAdStateListener(ADStateListener listener) {
        adStateListener = listener;
    }

    public ADStateListener getAdStateListener() {
        return adStateListener;
    }

    /** 附加宿主传入的频道与页面位置 */
    protected void appendCurPageInfo(Map<String, String> extraMap) {
        Bundle extras = adRequestParam.getExtraBundle();
        // Without extras the map is left untouched. Missing keys fall back to "" for the channel
        // and 0 for the ints, so extras holding only page_sum=3 give opt_current_page "3" and "0"
        // for index and orientation.
        if (extras != null) {
            extraMap.put("opt_channel", extras.getString("channel", ""));
            extraMap.put("opt_current_page", String.valueOf(extras.getInt("page_sum")));
            extraMap.put("opt_current_index", String.valueOf(extras.getInt("page_index")));
            extraMap.put("opt_orientation", String.valueOf(extras.getInt("page_op")));
        }
    }

    /**
     * ObserverMan checks this before giving the convertor to the host; false turns the round into
     * onAdFailed.
     */
    public abstract boolean canHandleAdModel(Object adModel);

    public abstract ViewGroup convertAdEventView(ViewGroup adContainerView, ADEventListener adEventListener);

    public abstract void reportBiddingResult();

    public abstract void convertVideoView(LotAdBannerProxyImpl adBannerView, ViewGroup mediaView);

    public abstract String getAggregateAdslotStyle();

    public abstract void showSplashView(ViewGroup container, SplashEventListener splashClickListener);

    public abstract String getConvertorName();
}
