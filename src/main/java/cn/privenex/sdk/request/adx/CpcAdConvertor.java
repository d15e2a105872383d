/*
 * Wraps an ad model loaded by the external ad SDK so the common convertor layer can use it. It
 * binds the model to a host view, forwards the model's events to the host listener, and sends
 * show, click and bidding-result reports. Every report starts from the map built by
 * getReportBaseData and then adds keys for its own event. The two flags keep show and click to one
 * report each per convertor, however often the SDK fires the callback.
 */
package cn.privenex.sdk.request.adx;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import cn.privenex.bridge.api.ILotAdObjectProxy;
import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.bridge.view.LotAdBannerProxyImpl;
import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.request.common.AbsAdConvertor;
import cn.privenex.sdk.request.network.AdInfoEntity;
import cn.privenex.sdk.request.network.BiddingConfig;
import cn.privenex.sdk.utils.DspReflectSupportUtils;
import cn.privenex.sdk.utils.NetUtils;
import cn.privenex.sdk.utils.StringUtils;

import com.elvenor.advlib.core.CPCBindHelper;
import com.elvenor.advlib.core.IMultiAdObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts a loaded ad object from the com.elvenor SDK to the common convertor API and reports its
 * show and click events once per convertor instance.
 */
public class CpcAdConvertor extends AbsAdConvertor {
    /**
     * Set on the first exposure that has a listener. Later exposures still reach the listener but
     * send no report.
     */
    private boolean mShowReported = false;
    private boolean mClickReported = false;

    public CpcAdConvertor(AdInfoEntity observerEntity, LotAdRequestParam requestParam) {
        super(observerEntity, requestParam);
        // Built after super(...) returns, so it wraps the adModel value in place at that point.
        // Bidding and base reports read title, images and material type through this wrapper.
        dspAdModelWrapper = new CpcAdModelWrapper(adModel);
    }

    /**
     * A null model is rejected. Otherwise the model is accepted only when ADX support is on and
     * its runtime class name starts with the SDK package prefix, so an object from any other
     * package returns false.
     */
    public static boolean canHandleAd(Object adModel) {
        return DspReflectSupportUtils.isSupportAdx() && adModel != null && adModel.getClass().getName().startsWith("com.elvenor");
    }


    @Override
    public boolean canHandleAdModel(Object adModel) {
        return canHandleAd(adModel);
    }

    @Override
    public ViewGroup convertAdEventView(ViewGroup adContainerView, final ILotAdObjectProxy.ADEventListener adEventListener) {
        // An unhandled model makes the method return null instead of the passed container. A
        // handled model that is not an IMultiAdObject gets the container back without any binding.
        if (!canHandleAd(adModel)) {
            adContainerView = null;
        } else {
            if (adModel instanceof IMultiAdObject) {
                // getAdStateListener() is looked up on every event. A listener set after binding
                // therefore still receives events, and an event is dropped while it is null.
                CPCBindHelper.bindAdStateListener(((IMultiAdObject) adModel), new IMultiAdObject.ADStateListener() {
                    @Override
                    public void onAdEvent(int varType, @NonNull final Bundle dataBundle) {
                        if (getAdStateListener() != null) {
                            getAdStateListener().onAdEvent(varType, dataBundle);
                        }
                    }
                });
                ((IMultiAdObject) adModel).bindView(adContainerView, new IMultiAdObject.ADEventListener() {
                    @Override
                    public void onAdClick() {
                        if (adEventListener != null) {
                            adEventListener.onAdClick();
                            // A click is reported only when a host listener was supplied. With one
                            // present, the first click sends dspClick and later clicks only reach
                            // the listener.
                            if (!mClickReported) {
                                mClickReported = true;
                                report("dspClick");
                            }
                        }
                    }

                    @Override
                    public void onADExposed() {
                        if (adEventListener != null) {
                            adEventListener.onADExposed();
                            if (!mShowReported) {
                                mShowReported = true;
                                report("dspShow");
                            }

                        }

                    }

                    @Override
                    public void onAdFailed(String errMsg) {
                        if (adEventListener != null) {
                            adEventListener.onAdFailed(errMsg);
                        }
                    }
                });
            }
        }
        return adContainerView;
    }

    @Override
    public void reportBiddingResult() {
        if (canHandleAd(adModel)) {
            // getReportBaseData builds a new map on each call, so these bidding keys never leak
            // into show or click reports.
            Map extraMap = getReportBaseData();
            if (extraMap != null) {
                extraMap.put("opt_winner", "ADX");
                extraMap.put("opt_exp_id", BiddingConfig.getInstance().getExpIds());
                extraMap.put("opt_rank_adnum", String.valueOf(observerEntity.getRankAdCount()));
                extraMap.put("opt_Title", dspAdModelWrapper.getTitle());
                extraMap.put("opt_Description", dspAdModelWrapper.getDes());
                // Unlike the request-side attributes, the image list passes through
                // StringUtils.splitList before it is stored.
                extraMap.put("opt_imageList", StringUtils.splitList(dspAdModelWrapper.getImageList()));
            }
            NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(searchId, 0), "sdk_bidding_result", extraMap);
        }
    }

    @Override
    public void convertVideoView(LotAdBannerProxyImpl adBannerView, ViewGroup mediaView) {
    }

    @Override
    public String getAggregateAdslotStyle() {
        return null;
    }


    @Override
    public void showRewardVideo(Activity activity) {
        if(canHandleAd(adModel) && adModel instanceof IMultiAdObject){
            ((IMultiAdObject)adModel).showRewardVideo(activity);
        }
    }

    @Override
    public void showSplashView(ViewGroup container, ILotAdObjectProxy.SplashEventListener splashClickListener) {
    }

    /**
     * Numbers become strings by concatenation: a cpm of 12 becomes "12", and the filter flag
     * becomes "1" or "0". Page details are appended last by appendCurPageInfo.
     */
    public Map getReportBaseData() {
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("opt_searchid", searchId);
        extraMap.put("opt_slotid", adRequestParam.getAdslotID());
        extraMap.put("opt_dsp_slotid", observerEntity.getItemConfigEntity().getSlotid());
        extraMap.put("opt_price", "" + observerEntity.getCpm());
        extraMap.put("opt_dsp_ecpm", "" + observerEntity.getEcpm());
        extraMap.put("opt_isFilterSDK", observerEntity.isFilterSDK() ? "1" : "0");
        extraMap.put("opt_src", "ADX");
        extraMap.put("opt_report_type", "0");
        extraMap.put("opt_unique_slotid", "");
        extraMap.put("opt_sdk_adtype", "" + adRequestParam.getAdType());
        extraMap.put("opt_adid", observerEntity.getAdID());
        extraMap.put("opt_mediaid", BiddingConfig.getInstance().getMediaID());
        extraMap.put("opt_income_src", String.valueOf(89));
        extraMap.put("opt_material_type", String.valueOf(dspAdModelWrapper.convertMaterialType()));
        appendCurPageInfo(extraMap);
        return extraMap;
    }

    @Override
    public String getConvertorName() {
        return "ADX";
    }

    protected void report(String action){
        Map extraMap = getReportBaseData();
        extraMap.put("opt_event", action);
        extraMap.put("opt_exp_id", BiddingConfig.getInstance().getExpIds());
        // Only show events carry the style id from the slot configuration. Both event types go out
        // under the dspReport action.
        if ("dspShow".equals(action)) {
            extraMap.put("style_id", String.valueOf(observerEntity.getItemConfigEntity().getStyleid()));
        }
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(searchId, 0), "dspReport", extraMap);
    }
}
