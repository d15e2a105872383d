/*
 * Runs one bidding round per host request. invokeADV creates a request for each supported config
 * item of the slot and starts them. Each request answers once through onResult, and its timeout
 * counts as an answer. Once the number of answers equals the number of requests, finish picks the
 * highest cpm among the successful ads and gives a CpcAdConvertor to the host's load listener, or
 * reports failure with the last error. The round's searchid is shared by all of its reports.
 */
package cn.privenex.sdk.request.network;

import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.sdk.report.DspReporter;
import cn.privenex.sdk.request.adx.CpcAdConvertor;
import cn.privenex.sdk.request.adx.CpcAdModelWrapper;
import cn.privenex.sdk.request.adx.CpcAdRequest;
import cn.privenex.sdk.request.common.AbsAdConvertor;
import cn.privenex.sdk.request.common.AbstractAdRequest;
import cn.privenex.sdk.utils.DspReflectSupportUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 一次竞价：向广告位配置的各 DSP 请求，收齐结果后按价格选出胜者交给宿主
 */
public class ObserverMan {
    private static final String TAG = "ObserverMan";
    /**
     * A random UUID with the dashes removed, so 32 hex characters.
     */
    private final String searchid = UUID.randomUUID().toString().replace("-", "");
    private final LotAdRequestParam requestParam;
    private final Map<AbstractAdRequest, ItemConfigEntity> requests = new LinkedHashMap<>();
    /**
     * Successful ads keyed by request in arrival order, while answered counts successes and
     * failures alike.
     */
    private final Map<AbstractAdRequest, Object> results = new LinkedHashMap<>();
    private final Set<AbstractAdRequest> answered = new HashSet<>();
    /**
     * Stays at the default when no request fails, for example when the slot has no items; each
     * failure overwrites it, so the last one wins.
     */
    private String errMsg = DspReporter.ERROR_MSG_NO_AD;

    private ObserverMan(LotAdRequestParam requestParam) {
        this.requestParam = requestParam;
    }

    /** 宿主请求广告的入口，结果回调 requestParam 的 ADLoadListener */
    public static void invokeADV(LotAdRequestParam requestParam) {
        ObserverMan observerMan = new ObserverMan(requestParam);
        BiddingConfig config = BiddingConfig.getInstance();
        for (ItemConfigEntity item : config.getItems(requestParam.getAdslotID())) {
            // Only "adx" items that pass the support check get a request; others are logged and
            // skipped, so they never count toward completion.
            if ("adx".equals(item.dsp) && DspReflectSupportUtils.isSupportDsp(item.dsp)) {
                observerMan.requests.put(new CpcAdRequest(observerMan, config.timeout), item);
            } else {
                LogMan.w(TAG, "dsp not supported: %s", item.dsp);
            }
        }
        // With no requests no answer would ever arrive, so the round finishes here and the host
        // gets onAdFailed with the default error; the loop below then does nothing.
        if (observerMan.requests.isEmpty()) {
            observerMan.finish();
        }
        // Requests start only after the map is complete, because onResult compares answers against
        // requests.size(), and an early answer could otherwise end the round too soon.
        for (Map.Entry<AbstractAdRequest, ItemConfigEntity> entry : observerMan.requests.entrySet()) {
            entry.getKey().request(requestParam, entry.getValue());
        }
    }

    /** 广告对象的字段读取器 */
    public static IDspAdModelWrapper wrapAdModel(Object adModel) {
        return new CpcAdModelWrapper(adModel);
    }

    public String getSearchid() {
        return searchid;
    }

    /** 一个 DSP 的结果，adModel 为 null 表示失败；已有结果时忽略并返回 false */
    public synchronized boolean onResult(AbstractAdRequest request, Object adModel, String errMsg) {
        // add returns false for a request already seen, so a timeout after a result, or a result
        // after a timeout, is ignored.
        if (!answered.add(request)) {
            return false;
        }
        if (adModel != null) {
            results.put(request, adModel);
        } else {
            this.errMsg = errMsg;
        }
        // Each request is accepted only once, so the count reaches the total once and finish runs
        // once per round.
        if (answered.size() == requests.size()) {
            finish();
        }
        return true;
    }

    private void finish() {
        AdInfoEntity winner = null;
        for (Map.Entry<AbstractAdRequest, Object> entry : results.entrySet()) {
            Object adModel = entry.getValue();
            AdInfoEntity entity = new AdInfoEntity(searchid, requests.get(entry.getKey()), adModel, wrapAdModel(adModel), results.size());
            // Strict greater-than keeps the earlier arrival on a tie: cpm 100, then 120, then 120
            // chooses the first 120.
            if (winner == null || entity.getCpm() > winner.getCpm()) {
                winner = entity;
            }
        }
        AbsAdConvertor convertor = winner == null ? null : new CpcAdConvertor(winner, requestParam);
        // No successful result, or a convertor that rejects the model, ends the round with the
        // last error message.
        if (convertor == null || !convertor.canHandleAdModel(winner.getAdModel())) {
            LogMan.w(TAG, "no ad for %s: %s", requestParam.getAdslotID(), errMsg);
            requestParam.getAdLoadListener().onAdFailed(errMsg);
            return;
        }
        // The bidding result is reported before the host receives the ad.
        convertor.reportBiddingResult();
        requestParam.getAdLoadListener().onADLoaded(convertor);
    }
}
