/*
 * Process-wide cached bidding configuration parsed from UniBundle. getInstance compares the stored
 * JSON with the last string it parsed and re-parses only when they differ, so a host update is
 * picked up on the next call. Missing or unparseable JSON yields defaults: empty ids, a timeout of
 * 3000 and no items.
 */
package cn.privenex.sdk.request.network;

import android.text.TextUtils;

import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.utils.JSONPaser;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价配置，以 JSON 存于 UniBundle 的 "bidding_config"：
 * {"media_id":"..","exp_ids":"1,2","timeout":3000,"items":[{"adslot_id":"..","dsp":"adx","slotid":"..","styleid":1,"configCpm":100}]}
 * 缺省为空
 */
public class BiddingConfig {
    public static final String KEY_BIDDING_CONFIG = "bidding_config";

    private static BiddingConfig sInstance;
    private static String sJson;

    public String media_id = "";
    public String exp_ids = "";
    public long timeout = 3000;
    public List<ItemConfigEntity> items = new ArrayList<>();

    public static synchronized BiddingConfig getInstance() {
        String json = UniBundle.getString(KEY_BIDDING_CONFIG, "");
        // Compares the raw string, so storing identical text again reuses the instance;
        // synchronized so concurrent callers don't parse twice or see the instance and string out
        // of step.
        if (sInstance == null || !json.equals(sJson)) {
            BiddingConfig config = JSONPaser.parseObject(json, BiddingConfig.class);
            // A failed parse falls back to defaults, and sJson is still updated, so the same bad
            // JSON isn't parsed again on each call.
            sInstance = config != null ? config : new BiddingConfig();
            sJson = json;
        }
        return sInstance;
    }

    public String getMediaID() {
        return media_id;
    }

    public String getExpIds() {
        return exp_ids;
    }

    /** 该广告位的 DSP 配置项 */
    public List<ItemConfigEntity> getItems(String adslotId) {
        List<ItemConfigEntity> result = new ArrayList<>();
        for (ItemConfigEntity item : items) {
            // TextUtils.equals treats null safely, so a null slot id matches only items with no
            // adslot_id; the returned list is new and keeps config order.
            if (TextUtils.equals(adslotId, item.adslot_id)) {
                result.add(item);
            }
        }
        return result;
    }
}
