/*
 * Requests ads from the external ad SDK and feeds the results into the common request flow. Feed
 * and native loads share one path and reward-video loads use another; the other ad types do
 * nothing. Both paths copy the caller's extras, add the search id, create a native multi-ad
 * request from a factory keyed by the host app's version name, and pass success or failure to
 * alterSuccessResult or alterFailResult. Only the reward path keeps the loaded object in
 * mLotAdObjectProxy, which reportEvent, getDspSDKVersion and createVideoBuilder read, so their
 * output depends on a reward ad having loaded first.
 */
package cn.privenex.sdk.request.adx;

import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.privenex.bridge.api.LotAdRequestParam;
import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.report.DspReporter;
import cn.privenex.sdk.request.common.AbstractAdRequest;
import cn.privenex.sdk.request.common.DspAdModelAdapter;
import cn.privenex.sdk.request.network.BiddingConfig;
import cn.privenex.sdk.request.network.ObserverMan;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.NetUtils;
import cn.privenex.sdk.utils.reflect.Reflect;
import cn.privenex.sdkdepend.dsp.api.IDspAdModelWrapper;

import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.ICliFactory;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.core.IMultiAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native and reward-video ads through the com.elvenor SDK and reports show, click and
 * reward events. Feed requests are served as native requests; the other ad types are ignored.
 */
public class CpcAdRequest extends AbstractAdRequest {
    private static final String TAG = "CpcAdRequest";


    /**
     * Per-request flags: the first show and the first click of the reward video are each reported
     * once, and later ones only reach the host listener.
     */
    private boolean mShowReported = false;
    private boolean mClickReported = false;
    /**
     * Set only by the reward-video load callback, so it stays null until then and through native
     * loads.
     */
    private IMultiAdObject mLotAdObjectProxy;


    public CpcAdRequest(ObserverMan observerMan, long timeOut) {
        super(observerMan, timeOut);
    }


    @Override
    protected void loadFeedAd(LotAdRequestParam adRequestParam) {
        // Feed requests go through the native path unchanged.
        loadNativeAd(adRequestParam);
    }


    @Override
    protected void loadNativeAd(LotAdRequestParam adRequestParam) {
        // A new bundle receives copies of the caller's extras, so adding sdk_searchid leaves the
        // caller's bundle untouched.
        Bundle extraBundle = new Bundle();
        if (adRequestParam.getExtraBundle() != null) {
            extraBundle.putAll(adRequestParam.getExtraBundle());
        }
        extraBundle.putString("sdk_searchid", observerMan.getSearchid());
        String versionName = "";
        try {
            // On NameNotFoundException the version name stays empty, and the factory is still
            // obtained with it.
            versionName = ContextUtils.getAppContext().getPackageManager().getPackageInfo(ContextUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ICliFactory icliFactory = ICliFactory.obtainInstance(ContextUtils.getAppContext(), versionName);
        IMultiAdRequest adRequest = icliFactory.createNativeMultiAdRequest();
        AdRequestParam adxRequestParam = new AdRequestParam.Builder()
                .adslotID(itemConfigEntity.getSlotid())
                .adType(3)
                .extraBundle(extraBundle)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(IMultiAdObject iLotAdObjectProxy) {
                        // The loaded object is not stored here, so reportEvent and
                        // getDspSDKVersion see nothing from a native load.
                        alterSuccessResult(iLotAdObjectProxy);
                    }

                    @Override
                    public void onAdFailed(String errMsg) {
                        LogMan.e(TAG, errMsg);
                        // The failure goes to the common flow before the error report is sent.
                        alterFailResult(errMsg);
                        reportError(errMsg);
                    }
                })
                .build();
        adRequest.invokeADV(adxRequestParam);
    }


    /**
     * Native-express, splash and smart-video loads are empty, so requests of those types never
     * call either result method.
     */
    @Override
    protected void loadNativeExpressAd(LotAdRequestParam adRequestParam) {
    }


    @Override
    protected void loadSplashAd(LotAdRequestParam adRequestParam) {
    }


    @Override
    protected void loadSmartVideoAd(final LotAdRequestParam adRequestParam) {
    }

    @Override
    protected void loadRewardVideoAd(final LotAdRequestParam adRequestParam) {
        Bundle extraBundle = new Bundle();
        if (adRequestParam.getExtraBundle() != null) {
            extraBundle.putAll(adRequestParam.getExtraBundle());
        }
        extraBundle.putString("sdk_searchid", observerMan.getSearchid());
        String versionName = "";
        try {
            versionName = ContextUtils.getAppContext().getPackageManager().getPackageInfo(ContextUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ICliFactory icliFactory = ICliFactory.obtainInstance(ContextUtils.getAppContext(), versionName);
        IMultiAdRequest adRequest = icliFactory.createNativeMultiAdRequest();
        // Read once before the build so the anonymous callbacks below can capture it. A null
        // listener stops both the forwarding and the show and click reports.
        final LotAdRequestParam.ADRewardVideoListener adRewardVideoListener = adRequestParam.getAdRewardVideoListener();
        AdRequestParam adxRequestParam = new AdRequestParam.Builder()
                .adslotID(itemConfigEntity.getSlotid())
                .adType(4)
                .extraBundle(extraBundle)
                .adLoadListener(new AdRequestParam.ADLoadListener() {


                    @Override
                    public void onADLoaded(IMultiAdObject iLotAdObjectProxy) {
                        // Stored before alterSuccessResult runs, so the object is already in place
                        // when the common flow sees the result.
                        mLotAdObjectProxy = iLotAdObjectProxy;
                        alterSuccessResult(iLotAdObjectProxy);
                    }

                    @Override
                    public void onAdFailed(String errMsg) {
                        LogMan.e(TAG, errMsg);
                        alterFailResult(errMsg);
                        reportError(errMsg);
                    }
                })
                .adRewardVideoListener(new AdRequestParam.ADRewardVideoListener() {


                    @Override
                    public void onAdShow(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            // Each callback is forwarded by reflection with a new empty Bundle, so
                            // the SDK's bundle contents never reach the host listener.
                            Reflect.on(adRewardVideoListener).call("onAdShow", new Bundle());
                            if (!mShowReported) {
                                mShowReported = true;
                                reportEvent("dspShow");
                            }
                        }
                    }

                    @Override
                    public void onAdClick(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            Reflect.on(adRewardVideoListener).call("onAdClick", new Bundle());
                            if (!mClickReported) {
                                mClickReported = true;
                                reportEvent("dspClick");
                            }
                        }
                    }


                    @Override
                    public void onAdClose(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            Reflect.on(adRewardVideoListener).call("onAdClose", new Bundle());
                        }
                    }

                    @Override
                    public void onVideoComplete(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            Reflect.on(adRewardVideoListener).call("onVideoComplete", new Bundle());
                        }

                    }

                    @Override
                    public void onVideoError(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            Reflect.on(adRewardVideoListener).call("onVideoError", new Bundle());
                        }
                    }

                    @Override
                    public void onReward(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            Reflect.on(adRewardVideoListener).call("onReward", new Bundle());
                        }
                        // The reward report is sent even when there is no host listener. It sets
                        // opt_incite_video_callback_reward to 1 on the common video builder.
                        DspReporter.reportInciteVideoEvent(createVideoBuilder().setExtraMap(new FactoryUtils.MapFactory<String, Object>().append("opt_incite_video_callback_reward", 1).getMap()));
                    }

                    @Override
                    public void onSkippedVideo(Bundle bundle) {
                        if (adRewardVideoListener != null) {
                            Reflect.on(adRewardVideoListener).call("onSkippedVideo", new Bundle());
                        }
                    }
                })
                .build();
        adRequest.invokeADV(adxRequestParam);
    }


    @Override
    protected String getAdSrc() {
        return "ADX";
    }


    @Override
    protected int getIncomeSrc(Object adModel) {
        return 89;
    }

    @Override
    protected String getDspSDKVersion() {
        try {
            // Reads sdk_version from the stored reward-video object. Before any reward load the
            // null field fails the instanceof test, so an empty string is returned.
            if (mLotAdObjectProxy instanceof IMultiAdObject) {
                return mLotAdObjectProxy.convert2ICliBundle().tbundle.getString("sdk_version");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void reportEvent(String event) {
        // Nothing is sent while no reward-video object is stored.
        if (mLotAdObjectProxy != null) {
            Map extraMap = getReportCommonBaseData(mLotAdObjectProxy);
            extraMap.put("opt_event", event);
            extraMap.put("opt_exp_id", BiddingConfig.getInstance().getExpIds());
            NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(observerMan.getSearchid(), 0), "dspReport", extraMap);
        }
    }

    @Override
    protected void onAppendResponseAttrs(Object adModel, DspReporter.ReportBuilder builder) {
        IDspAdModelWrapper dspAdModelWrapper = new CpcAdModelWrapper(adModel);
        final Map extraMap = new FactoryUtils.MapFactory<String, Object>().getMap();
        extraMap.put("opt_Title", dspAdModelWrapper.getTitle());
        extraMap.put("opt_Description", dspAdModelWrapper.getDes());
        extraMap.put("opt_imageList", dspAdModelWrapper.getImageList());
        extraMap.put("opt_material_type", dspAdModelWrapper.convertMaterialType());
        builder.setExtraMap(extraMap);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private Map getReportCommonBaseData(Object adModel) {
        Map extraMap = new HashMap();
        extraMap.put("opt_searchid", observerMan.getSearchid());
        extraMap.put("opt_slotid", requestParam.getAdslotID());
        extraMap.put("opt_dsp_slotid", itemConfigEntity.getSlotid());
        IDspAdModelWrapper wrapper = new CpcAdModelWrapper(adModel);
        // The price comes from DspAdModelAdapter.getRealPrice using the wrapper and the configured
        // cpm. This wrapper's isFilterSDK returns false, so opt_isFilterSDK is always "0" here.
        extraMap.put("opt_price", DspAdModelAdapter.getRealPrice(wrapper, itemConfigEntity.configCpm));
        extraMap.put("opt_isFilterSDK", wrapper.isFilterSDK() ? "1" : "0");
        extraMap.put("opt_src", "ADX");
        extraMap.put("opt_report_type", "0");
        extraMap.put("opt_unique_slotid", "");
        extraMap.put("opt_adid", wrapper.generateAdID());
        // Unlike the convertor's base map, ad type, material type and orientation are stored as
        // numbers rather than strings.
        extraMap.put("opt_sdk_adtype", requestParam.getAdType());
        extraMap.put("opt_income_src", String.valueOf(89));
        extraMap.put("opt_mediaid", BiddingConfig.getInstance().getMediaID());
        extraMap.put("opt_material_type", wrapper.convertMaterialType());
        // Page fields come from the caller's extras. Bundle.getInt gives 0 for a missing key, so a
        // bundle without page_sum reports opt_current_page as "0".
        if (requestParam.getExtraBundle() != null) {
            String channel = requestParam.getExtraBundle().getString("channel", "");
            int curPage = requestParam.getExtraBundle().getInt("page_sum");
            int curIndex = requestParam.getExtraBundle().getInt("page_index");
            int op = requestParam.getExtraBundle().getInt("page_op");
            extraMap.put("opt_current_page", String.valueOf(curPage));
            extraMap.put("opt_current_index", String.valueOf(curIndex));
            extraMap.put("opt_orientation", op);
            extraMap.put("opt_channel", channel);
        }
        return extraMap;
    }


    /*创建激励奖励数据上报的基础部分*/
    private DspReporter.ReportBuilder createVideoBuilder() {
        // The ad id comes from a wrapper around the stored reward object. If none is stored, the
        // wrapper returns its empty-string fallback.
        return DspReporter.build().setSearchid(observerMan.getSearchid()).setSlotid(requestParam.getAdslotID()).setDspSlotid(itemConfigEntity.getSlotid()).setAdID(new CpcAdModelWrapper(mLotAdObjectProxy).generateAdID()).setAdsrc(getAdSrc());
    }

}
