/*
 * Builds trace reports for the ad bidding flow and hands each to NetUtils.AsyncBidsdkRcvReport
 * together with a trace type string. Callers take a ReportBuilder from build(), fill it with
 * chained setters, then pass it to one report method. Each report method reads its own subset of
 * the builder's fields directly and maps them to fixed opt_ keys. Every report method also adds
 * the current experiment ids from BiddingConfig. A null builder makes every report method return
 * without sending, and fields that were never set go out as Java defaults (null or 0).
 */
package cn.privenex.sdk.report;

import android.content.Context;
import android.util.Log;

import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.request.iclifactory.IOaidFactoryAdapter;
import cn.privenex.sdk.request.network.BiddingConfig;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.MACAddr;
import cn.privenex.sdk.utils.NetUtils;
import cn.privenex.sdk.utils.PixelUtils;
import cn.privenex.sdk.utils.SimCardUtils;

import java.util.Map;

/**
 * Each TRACE_TYPE_ constant is the type argument passed to AsyncBidsdkRcvReport by one report
 * method, for example TRACE_TYPE_RESPONSE by reportResponse; some constants are not passed by any
 * method here.
 */
public class DspReporter {
    public static final String TRACE_TYPE_REQUEST = "dsp_reqid";
    public static final String TRACE_TYPE_RESPONSE = "nsdkresponse";
    public static final String TRACE_TYPE_ERROR = "nsdkerror";
    public static final String TRACE_TYPE_TIMEOUT = "sdk_bidding_timeout";
    public static final String TRACE_TYPE_CACHE_TIMEOUT = "cache_timeout";
    public static final String TRACE_TYPE_CACHE_RESP = "cache_response";
    public static final String TRACE_TYPE_CACHE_REQ = "cache_request";
    public static final String TRACE_TYPE_CACHE_ERROR = "cache_error";
    public static final String TRACE_TYPE_REQUEST_FROM_CLIENT = "req_from_client";
    public static final String TRACE_TYPE_BIDDING_RESULT = "sdk_bidding_result";
    public static final String TRACE_TYPE_DSP_EVENT = "dspReport";
    public static final String TRACE_TYPE_CACHE_OVERFLOWED = "cache_overflowed";
    public static final String TRACE_TYPE_REWARD_ERROR = "nsdk_rewarderror";
    public static final String TRACE_TYPE_VIDEO = "dsp_video";
    public static final String TRACE_TYPE_CACHE_OBTAIN_ADS = "cache_obtain_ads";

    public static final String TRACE_TYPE_INCITE_VIDEO = "dsp_incite_video";
    public static final String TRACE_TYPE_RENDER = "dsp_render";



    public static final String ERROR_MSG_NO_AD = "1000001";
    public static final String DSP_TOUTIAO = "TOUTIAO";
    public static final String DSP_GDT = "GDT";
    public static final String DSP_LOT = "LOT";
    public static final String DSP_ADX = "ADX";
    public static final String DSP_XIAOMI = "XIAOMI";
    private static final String TAG = "DspReporter";

    /**
     * Mutable holder whose setters only store a value and return this for chaining; nothing is
     * sent until the holder is passed to a report method, which reads the private fields directly.
     * Reusing one builder for several reports resends whatever fields are still set from earlier
     * calls.
     */
    public static class ReportBuilder {
        private String searchid;
        private String adsrc;
        private String slotid;
        private String dspSlotid;
        private String uniqueSlotid;
        private String errorMsg;
        private int cpm;
        private int ecpm;
        private String eventType;
        private int sdkAdType;
        /**
         * Base for the elapsed time sent as opt_block_time by reportError, reportResponse and
         * reportRewardError as now minus startTime; for example, startTime 1000 and a current time
         * of 1350 give "350". If it is left at 0, the elapsed time equals the full current epoch
         * milliseconds.
         */
        private long startTime;
        /**
         * Unlike startTime, this is sent unchanged as opt_block_time, and only by reportTimeOut.
         */
        private long blockTime;
        private String channel;
        private String memberid;
        private int reportType;
        private String dspSDKVersion;
        private int limitPrice;
        private String mediaId;
        private String adContext;
        private String adID;
        /**
         * Raw Map merged into the request, response and video reports; see setExtraMap for how
         * repeated calls combine.
         */
        private Map extraMap;
        /**
         * Passed as the second TraceRcvBean argument by reportResponse and the three video and
         * render reports; the other report methods pass 0 there.
         */
        private int ideaID;
        private int responseNum;
        private String adxSearchid;
        private int incomeSrc;
        /**
         * Set by setTimeout and sent only by reportResponse, as opt_is_timeout.
         */
        private int isTimeout;
        /**
         * Sent by reportRequest under the key opt_seq_id.
         */
        private int retryNumber;

        public ReportBuilder setSearchid(String searchid) {
            this.searchid = searchid;
            return this;
        }

        public ReportBuilder setAdsrc(String adsrc) {
            this.adsrc = adsrc;
            return this;
        }

        public ReportBuilder setSlotid(String slotid) {
            this.slotid = slotid;
            return this;
        }

        public ReportBuilder setSdkAdType(int adType) {
            this.sdkAdType = adType;
            return this;
        }

        public ReportBuilder setDspSlotid(String dspSlotid) {
            this.dspSlotid = dspSlotid;
            return this;
        }

        public ReportBuilder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public ReportBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }


        public ReportBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ReportBuilder setCpm(int cpm) {
            this.cpm = cpm;
            return this;
        }

        public ReportBuilder setEcpm(int ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        public ReportBuilder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public ReportBuilder setReportType(int reportType) {
            this.reportType = reportType;
            return this;
        }


        public ReportBuilder setUniqueSlotid(String uniqueSlotid) {
            this.uniqueSlotid = uniqueSlotid;
            return this;
        }

        public ReportBuilder setMemberid(String memberid) {
            this.memberid = memberid;
            return this;
        }

        public ReportBuilder setDspSDKVersion(String dspVersion) {
            this.dspSDKVersion = dspVersion;
            return this;
        }

        public ReportBuilder setRetryNumber(int retryNumber) {
            this.retryNumber = retryNumber;
            return this;
        }

        public ReportBuilder setLimitPrice(int limitPrice) {
            this.limitPrice = limitPrice;
            return this;
        }

        public ReportBuilder setBlockTime(long blockTime) {
            this.blockTime = blockTime;
            return this;
        }

        public ReportBuilder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public ReportBuilder setAdContext(String adContext) {
            this.adContext = adContext;
            return this;
        }

        public ReportBuilder setAdID(String adID) {
            this.adID = adID;
            return this;
        }

        /**
         * The first non-null map is stored by reference, so later calls putAll into the caller's
         * own map object. For example, setExtraMap(A) followed by setExtraMap(B) leaves A holding
         * B's entries, with B's values winning for duplicate keys. A null argument while nothing
         * is stored keeps the field null, and a later non-null map is then stored.
         */
        public ReportBuilder setExtraMap(Map map) {

            if (extraMap == null) {
                this.extraMap = map;
            } else if (map != null) {
                this.extraMap.putAll(map);
            }
            return this;
        }

        public ReportBuilder setIdeaID(int ideaID) {
            this.ideaID = ideaID;
            return this;
        }

        public ReportBuilder setResponseNum(int responseNum) {
            this.responseNum = responseNum;
            return this;
        }

        public ReportBuilder setAdxSearchid(String adxSearchid) {
            this.adxSearchid = adxSearchid;
            return this;
        }

        public ReportBuilder setIncomeSrc(int incomeSrc) {
            this.incomeSrc = incomeSrc;
            return this;
        }

        /**
         * Stores into isTimeout; the argument is an int flag, not a duration.
         */
        public ReportBuilder setTimeout(int timeout) {
            this.isTimeout = timeout;
            return this;
        }
    }


    /**
     * Sends TRACE_TYPE_ERROR with opt_isbidding fixed to "1" and the elapsed time since startTime;
     * the search id goes into both the TraceRcvBean and opt_searchid.
     */
    public static void reportError(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "nsdkerror opt_src:" + builder.adsrc);
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_ERROR,
                new FactoryUtils.MapFactory().append("opt_isbidding", "1")
                        .append("opt_src", builder.adsrc)
                        .append("opt_error_msg", builder.errorMsg)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_slotid", builder.slotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_block_time", String.valueOf(System.currentTimeMillis() - builder.startTime))
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_sdk_adtype", builder.sdkAdType)
                        .append("opt_searchid", builder.searchid)
                        .getMap());

    }

    /**
     * Sends TRACE_TYPE_REQUEST. The media id comes from BiddingConfig, not from the builder's
     * mediaId. A null adContext is sent as an empty string, and opt_dsp_bidding_mode is always
     * "rtb" here.
     */
    public static void reportRequest(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "dsp_reqid opt_src:" + builder.adsrc);
        // extraMap is appended after the fixed keys, so how duplicate keys combine depends on
        // MapFactory.append.
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_REQUEST,
                new FactoryUtils.MapFactory()
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_slotid", builder.slotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_src", builder.adsrc)
                        .append("opt_channel", builder.channel)
                        .append("opt_memberid", builder.memberid)
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_searchid", builder.searchid)
                        .append("opt_dsp_sdk_version", builder.dspSDKVersion)
                        .append("opt_seq_id", builder.retryNumber)
                        .append("opt_dsp_bidding_mode", "rtb")
                        .append("opt_limit_price", builder.limitPrice)
                        .append("opt_sdk_adtype", builder.sdkAdType)
                        .append("opt_mediaid", BiddingConfig.getInstance().getMediaID())
                        .append("opt_ad_context", builder.adContext == null ? "" : builder.adContext)
                        .append("opt_oaid", IOaidFactoryAdapter.getOaid())
                        .append(builder.extraMap)
                        .getMap());
    }

    /**
     * Sends TRACE_TYPE_REQUEST_FROM_CLIENT and adds device values to the slot fields: the result
     * of MACAddr.getWifiMACAddress, CoreConstant.TKID and TUID, IOaidFactoryAdapter.getOaid, the
     * screen dpi and the SIM operators. The Context comes from ContextUtils.getAppContext, and
     * this method and the two after it log through android Log instead of LogMan.
     */
    public static void reportRequestFromClient(ReportBuilder builder) {
        if (builder == null) return;
        Context context = ContextUtils.getAppContext();
        Log.i(TAG, "req_from_client opt_src:" + builder.adsrc);
        // The operators value goes through String.valueOf, so a null result is sent as the text
        // "null".
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_REQUEST_FROM_CLIENT
                , new FactoryUtils
                        .MapFactory()
                        .append("opt_slotid", builder.slotid)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_src", builder.adsrc)
                        .append("opt_report_type", builder.reportType)
                        .append("opt_macaddress", MACAddr.getWifiMACAddress())
                        .append("opt_tkid", CoreConstant.TKID)
                        .append("opt_tuid", CoreConstant.TUID)
                        .append("opt_oaid", IOaidFactoryAdapter.getOaid())
                        .append("opt_dpi", PixelUtils.getDpi(context))
                        .append("opt_operator", String.valueOf(SimCardUtils.getSimOperators(ContextUtils.getAppContext())))
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_searchid", builder.searchid)
                        .getMap());
    }

    /**
     * Sends TRACE_TYPE_BIDDING_RESULT; beyond the common slot, source and search fields it adds
     * only the ad id.
     */
    public static void reportBiddingResult(ReportBuilder builder) {
        if (builder == null) return;
        Log.i(TAG, "sdk_bidding_result : opt_src:" + builder.adsrc);
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_BIDDING_RESULT,
                new FactoryUtils.MapFactory().append("opt_slotid", builder.slotid)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_src", builder.adsrc)
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_searchid", builder.searchid)
                        .append("opt_adid", builder.adID)
                        .getMap());
    }


    /**
     * Sends TRACE_TYPE_DSP_EVENT with the builder's eventType under opt_event, so the event name
     * is chosen by the caller, not by this method.
     */
    public static void reportDspEvent(ReportBuilder builder) {
        if (builder == null) return;
        Log.i(TAG, "dspReport : opt_src:" + builder.adsrc);
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_DSP_EVENT,
                new FactoryUtils.MapFactory().append("opt_slotid", builder.slotid)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_event", builder.eventType)
                        .append("opt_src", builder.adsrc)
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_searchid", builder.searchid)
                        .append("opt_adid", builder.adID)
                        .getMap());
    }

    /**
     * Sends TRACE_TYPE_TIMEOUT using the caller-supplied blockTime, not a value computed from
     * startTime.
     */
    public static void reportTimeOut(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "sdk_bidding_timeout : opt_src:" + builder.adsrc);
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_TIMEOUT,
                new FactoryUtils
                        .MapFactory()
                        .append("opt_slotid", builder.slotid)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_src", builder.adsrc)
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_searchid", builder.searchid)
                        .append("opt_block_time", builder.blockTime)
                        .getMap());
    }

    /**
     * Sends TRACE_TYPE_RESPONSE, the widest report: it carries prices, elapsed time, response
     * count, income source, the timeout flag, a fixed op1 marker and mode "rtb", and the merged
     * extraMap. Null adContext and null channel are both sent as empty strings, and ideaID is
     * passed into the TraceRcvBean.
     */
    public static void reportResponse(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "nsdkresponse : opt_src:" + builder.adsrc + " cpm:" + builder.cpm + " ecpm:" + builder.ecpm);
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, builder.ideaID), TRACE_TYPE_RESPONSE,
                new FactoryUtils
                        .MapFactory()
                        .append("op1", "INVOKE_BIDDING_NETWORK")
                        .append("opt_slotid", builder.slotid)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_src", builder.adsrc)
                        .append("opt_dsp_cpm", builder.cpm)
                        .append("opt_dsp_ecpm", builder.ecpm)
                        .append("opt_block_time", String.valueOf(System.currentTimeMillis() - builder.startTime))
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .append("opt_searchid", builder.searchid)
                        .append("opt_adid", builder.adID)
                        .append("opt_response_adnum", builder.responseNum)
                        .append("opt_income_src", builder.incomeSrc)
                        .append("opt_is_timeout", builder.isTimeout)
                        .append("opt_ad_context", builder.adContext == null ? "" : builder.adContext)
                        .append("opt_dsp_bidding_mode", "rtb")
                        .append("opt_mediaid", BiddingConfig.getInstance().getMediaID())
                        .append("opt_oaid", IOaidFactoryAdapter.getOaid())
                        .append("opt_channel", builder.channel == null ? "" : builder.channel)
                        .append(builder.extraMap)
                        .getMap());
    }

    /**
     * Sends TRACE_TYPE_REWARD_ERROR without a log line, and the search id appears only in the
     * TraceRcvBean, not as opt_searchid.
     */
    public static void reportRewardError(ReportBuilder builder) {
        if (builder == null) return;
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, 0), TRACE_TYPE_REWARD_ERROR,
                new FactoryUtils.MapFactory().append("opt_src", builder.adsrc)
                        .append("opt_error_msg", builder.errorMsg)
                        .append("opt_dsp_slotid", builder.dspSlotid)
                        .append("opt_slotid", builder.slotid)
                        .append("opt_unique_slotid", builder.uniqueSlotid)
                        .append("opt_block_time", String.valueOf(System.currentTimeMillis() - builder.startTime))
                        .append("opt_report_type", builder.reportType)
                        .append("opt_exp_id", getCommonAbIds())
                        .getMap());
    }

    /**
     * Builds the map first and then copies extraMap into it with putAll, so extra entries replace
     * fixed keys with the same name; for example, an extra "opt_adid" entry overrides
     * builder.adID.
     */
    public static void reportVideoEvent(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "reportVideoEvent : opt_src:" + builder.adsrc);

        Map map = new FactoryUtils.MapFactory()
                .append("opt_slotid", builder.slotid)
                .append("opt_dsp_slotid", builder.dspSlotid)
                .append("opt_unique_slotid", builder.uniqueSlotid)
                .append("opt_src", builder.adsrc)
                .append("opt_report_type", builder.reportType)
                .append("opt_exp_id", getCommonAbIds())
                .append("opt_searchid", builder.searchid)
                .append("opt_adid", builder.adID)
                .append("opt_adx_sid", builder.adxSearchid)
                .getMap();
        // Skipped when no extra map was set, since putAll would fail on null.
        if (builder.extraMap != null) {
            map.putAll(builder.extraMap);
        }
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, builder.ideaID), TRACE_TYPE_VIDEO, map);
    }



    /**
     * Same map and extra-entry merge as reportVideoEvent plus opt_income_src, sent as
     * TRACE_TYPE_INCITE_VIDEO; the log line reuses the reportVideoEvent text.
     */
    public static void reportInciteVideoEvent(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "reportVideoEvent : opt_src:" + builder.adsrc);

        Map map = new FactoryUtils.MapFactory()
                .append("opt_slotid", builder.slotid)
                .append("opt_dsp_slotid", builder.dspSlotid)
                .append("opt_unique_slotid", builder.uniqueSlotid)
                .append("opt_src", builder.adsrc)
                .append("opt_report_type", builder.reportType)
                .append("opt_exp_id", getCommonAbIds())
                .append("opt_searchid", builder.searchid)
                .append("opt_adid", builder.adID)
                .append("opt_adx_sid", builder.adxSearchid)
                .append("opt_income_src", builder.incomeSrc)
                .getMap();
        if (builder.extraMap != null) {
            map.putAll(builder.extraMap);
        }
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, builder.ideaID), TRACE_TYPE_INCITE_VIDEO, map);
    }


    /**
     * Sends TRACE_TYPE_RENDER with opt_is_render_complete fixed to 1; unlike the two video
     * reports, it does not merge extraMap.
     */
    public static void reportRenderEvent(ReportBuilder builder) {
        if (builder == null) return;
        LogMan.i(TAG, "reportVideoEvent : opt_src:" + builder.adsrc);

        Map map = new FactoryUtils.MapFactory()
                .append("opt_slotid", builder.slotid)
                .append("opt_dsp_slotid", builder.dspSlotid)
                .append("opt_unique_slotid", builder.uniqueSlotid)
                .append("opt_src", builder.adsrc)
                .append("opt_report_type", builder.reportType)
                .append("opt_exp_id", getCommonAbIds())
                .append("opt_searchid", builder.searchid)
                .append("opt_adid", builder.adID)
                .append("opt_adx_sid", builder.adxSearchid)
                .append("opt_is_render_complete", 1)
                .getMap();

        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean(builder.searchid, builder.ideaID), TRACE_TYPE_RENDER, map);
    }



    /**
     * Read from the BiddingConfig singleton at each call, so every report carries the experiment
     * ids current at send time, not those current when the builder was filled.
     */
    private static String getCommonAbIds() {
        return BiddingConfig.getInstance().getExpIds();
    }

    /**
     * Returns a new, empty builder on each call; using a fresh one per report keeps values left
     * over from earlier reports, such as an accumulated extraMap, out of later ones.
     */
    public static ReportBuilder build() {
        return new ReportBuilder();
    }
}
