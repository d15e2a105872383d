/*
 * Sends one bid request to a single DSP. request() records the parameters and start time, reports
 * the request, arms a main-thread timeout, and dispatches to the load method for the ad type.
 * Subclasses finish by calling alterSuccessResult or alterFailResult. ObserverMan.onResult accepts
 * only the first answer per request, so whichever comes first, a DSP result or the timeout, is
 * counted. baseBuilder supplies the report fields shared by every report.
 */
package cn.privenex.sdk.request.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.sdk.report.DspReporter;
import cn.privenex.sdk.request.network.ItemConfigEntity;
import cn.privenex.sdk.request.network.ObserverMan;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.RunnableFactory;
import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

/**
 * 向一个 DSP 请求广告：上报请求，按广告类型分发，结果交给 ObserverMan 并上报
 */
public abstract class AbstractAdRequest {
    protected ObserverMan observerMan;
    protected LotAdRequestParam requestParam;
    protected ItemConfigEntity itemConfigEntity;
    protected long timeOut;
    private long startTime;
    private boolean timedOut;

    public AbstractAdRequest(ObserverMan observerMan, long timeOut) {
        this.observerMan = observerMan;
        this.timeOut = timeOut;
    }

    public void request(LotAdRequestParam param, ItemConfigEntity item) {
        // These three fields must be set before the report on the next lines, because baseBuilder
        // reads requestParam, itemConfigEntity and startTime.
        requestParam = param;
        itemConfigEntity = item;
        startTime = System.currentTimeMillis();
        DspReporter.reportRequest(baseBuilder().setDspSDKVersion(getDspSDKVersion()).setLimitPrice(item.configCpm));
        // Armed before the load call, so a DSP that answers slowly or never still produces a
        // result; with a timeOut of 3000 the request counts as failed 3 s after start unless it
        // answered first.
        new Handler(Looper.getMainLooper()).postDelayed(new RunnableFactory.SafeRunnable() {
            @Override
            public void Run() {
                // 超时未返回：上报超时并按失败计入
                if (observerMan.onResult(AbstractAdRequest.this, null, "timeout")) {
                    // Lets a late success still report its response, with timeout set to 1.
                    timedOut = true;
                    reportTimeOut();
                }
            }
        }, timeOut);
        // An ad type not listed here starts no load, so only the timeout will answer.
        switch (param.getAdType()) {
            case LotAdRequestParam.AD_TYPE_FEED:
                loadFeedAd(param);
                break;
            case LotAdRequestParam.AD_TYPE_NATIVE:
                loadNativeAd(param);
                break;
            case LotAdRequestParam.AD_TYPE_NATIVE_EXPRESS:
                loadNativeExpressAd(param);
                break;
            case LotAdRequestParam.AD_TYPE_SPLASH:
                loadSplashAd(param);
                break;
            case LotAdRequestParam.AD_TYPE_SMART_VIDEO:
                loadSmartVideoAd(param);
                break;
            case LotAdRequestParam.AD_TYPE_REWARD_VIDEO:
                loadRewardVideoAd(param);
                break;
        }
    }

    protected void alterSuccessResult(Object adModel) {
        IDspAdModelWrapper wrapper = ObserverMan.wrapAdModel(adModel);
        // cpm uses the DSP price with the configured fallback, while ecpm is the raw DSP price:
        // price 0 with configCpm 100 reports cpm 100 and ecpm 0.
        DspReporter.ReportBuilder builder = baseBuilder()
                .setCpm(DspAdModelAdapter.getRealPrice(wrapper, itemConfigEntity.configCpm))
                .setEcpm(wrapper.getPrice())
                .setAdID(wrapper.generateAdID())
                .setResponseNum(1)
                .setIncomeSrc(getIncomeSrc(adModel))
                .setTimeout(timedOut ? 1 : 0)
                .setExtraMap(new FactoryUtils.MapFactory<String, Object>().append("opt_dsp_sdk_version", getDspSDKVersion()).getMap());
        onAppendResponseAttrs(adModel, builder);
        DspReporter.reportResponse(builder);
        // The response is reported even when late, but onResult then ignores it, so a late ad
        // never takes part in bidding.
        observerMan.onResult(this, adModel, null);
    }

    protected void alterFailResult(String errMsg) {
        // Reports nothing by itself; subclasses call reportError separately for that.
        observerMan.onResult(this, null, errMsg);
    }

    protected void reportError(String errMsg) {
        DspReporter.reportError(baseBuilder().setErrorMsg(errMsg));
    }

    private void reportTimeOut() {
        // Block time runs from request() to the timeout firing, so it is roughly timeOut.
        DspReporter.reportTimeOut(baseBuilder().setBlockTime(System.currentTimeMillis() - startTime));
    }

    private DspReporter.ReportBuilder baseBuilder() {
        // Needs request() to have run first, since it reads requestParam and itemConfigEntity.
        Bundle extras = requestParam.getExtraBundle();
        return DspReporter.build()
                .setSearchid(observerMan.getSearchid())
                .setAdsrc(getAdSrc())
                .setSlotid(requestParam.getAdslotID())
                .setDspSlotid(itemConfigEntity.getSlotid())
                .setSdkAdType(requestParam.getAdType())
                .setStartTime(startTime)
                .setChannel(extras == null ? "" : extras.getString("channel", ""));
    }

    protected abstract void loadFeedAd(LotAdRequestParam adRequestParam);

    protected abstract void loadNativeAd(LotAdRequestParam adRequestParam);

    protected abstract void loadNativeExpressAd(LotAdRequestParam adRequestParam);

    protected abstract void loadSplashAd(LotAdRequestParam adRequestParam);

    protected abstract void loadSmartVideoAd(LotAdRequestParam adRequestParam);

    protected abstract void loadRewardVideoAd(LotAdRequestParam adRequestParam);

    protected abstract String getAdSrc();

    protected abstract int getIncomeSrc(Object adModel);

    protected abstract String getDspSDKVersion();

    protected abstract void onAppendResponseAttrs(Object adModel, DspReporter.ReportBuilder builder);
}
