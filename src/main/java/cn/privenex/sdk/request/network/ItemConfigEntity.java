/*
 * Describes one DSP entry under a slot, filled from the bidding_config JSON; configCpm is the
 * price used when the DSP gives none.
 */
package cn.privenex.sdk.request.network;

/**
 * 广告位下的一个 DSP 配置项
 */
public class ItemConfigEntity {
    public String adslot_id;
    public String dsp;
    public String slotid;
    public int styleid;
    public int configCpm;

    public String getSlotid() {
        return slotid;
    }

    public int getStyleid() {
        return styleid;
    }
}
