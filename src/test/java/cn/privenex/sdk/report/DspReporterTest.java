/*
 * Exercises the static report methods of DspReporter against a local HTTP server installed by the
 * ReportServer rule. Each test calls a report method with a builder, takes the next recorded
 * request and checks its query parameters. The next helper checks the fields that every report
 * fetched here shares, so each test only checks what belongs to its own report type. The tests
 * rely on shared static state (CoreConstant.REPORT_HOST, CoreConstant.TKID, UniBundle values) and
 * on requests arriving in the order they were sent.
 */
package cn.privenex.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.request.network.BiddingConfig;
import cn.privenex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DspReporterTest {
    /**
     * The rule starts the server and points REPORT_HOST at it before each test, then clears the
     * host after the test.
     */
    @Rule
    public final ReportServer reports = new ReportServer();

    /**
     * Waits up to five seconds for the next request, checks its type, then checks the common
     * fields set by builder(). opt_exp_id is compared with the live BiddingConfig value rather
     * than a literal, so the check holds whatever experiment ids are configured.
     */
    private HttpUrl next(String type) throws InterruptedException {
        HttpUrl url = reports.next(type);
        assertEquals("/report", url.encodedPath());
        assertEquals("s1", url.queryParameter("searchid"));
        assertEquals("slot", url.queryParameter("opt_slotid"));
        assertEquals("dsp", url.queryParameter("opt_dsp_slotid"));
        assertEquals("u1", url.queryParameter("opt_unique_slotid"));
        assertEquals("2", url.queryParameter("opt_report_type"));
        assertEquals(BiddingConfig.getInstance().getExpIds(), url.queryParameter("opt_exp_id"));
        return url;
    }

    /**
     * Every common field gets a distinct value ("s1", "slot", "dsp", "u1"), so a field sent under
     * the wrong key shows up. Idea id 7 and ad id "ad9" are checked only by the reports that send
     * them.
     */
    private static DspReporter.ReportBuilder builder() {
        return DspReporter.build().setSearchid("s1").setAdsrc("ADX").setSlotid("slot").setDspSlotid("dsp")
                .setUniqueSlotid("u1").setReportType(2).setIdeaID(7).setAdID("ad9").setAdxSearchid("adx1");
    }

    /**
     * Returns a mutable HashMap so callers can add more entries; the video test adds "opt_x".
     */
    private static Map<String, String> extra(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Callers set the start time one second in the past, so the block time must be at least 1000
     * ms. The 60000 bound leaves room for a slow run but rejects a raw epoch timestamp sent in
     * place of elapsed time.
     */
    private static void assertSecondBlocked(HttpUrl url) {
        long blockTime = Long.parseLong(url.queryParameter("opt_block_time"));
        assertTrue(blockTime >= 1000 && blockTime < 60000);
    }

    @Test
    public void errorRewardErrorAndResponseMeasureBlockTimeFromStartTime() throws Exception {
        // With the start 1000 ms before now, block time measured at report time is 1000 or more.
        long start = System.currentTimeMillis() - 1000;
        DspReporter.reportError(builder().setErrorMsg("e1").setStartTime(start).setSdkAdType(3));
        HttpUrl url = next(DspReporter.TRACE_TYPE_ERROR);
        // The error report sends ideaid 0 although the builder set 7, and it repeats searchid as
        // opt_searchid. The reward-error report below leaves opt_searchid out.
        assertEquals("0", url.queryParameter("ideaid"));
        assertEquals("1", url.queryParameter("opt_isbidding"));
        assertEquals("e1", url.queryParameter("opt_error_msg"));
        assertEquals("3", url.queryParameter("opt_sdk_adtype"));
        assertEquals("s1", url.queryParameter("opt_searchid"));
        assertSecondBlocked(url);

        DspReporter.reportRewardError(builder().setErrorMsg("e2").setStartTime(start));
        url = next(DspReporter.TRACE_TYPE_REWARD_ERROR);
        assertEquals("e2", url.queryParameter("opt_error_msg"));
        assertNull(url.queryParameter("opt_searchid"));
        assertSecondBlocked(url);

        // The response report appends each extra-map entry as a query parameter and sends channel
        // and ad context as empty strings when the builder never set them.
        DspReporter.reportResponse(builder().setCpm(100).setEcpm(90).setStartTime(start)
                .setExtraMap(extra("opt_extra", "x")));
        url = next(DspReporter.TRACE_TYPE_RESPONSE);
        assertEquals("7", url.queryParameter("ideaid"));
        assertEquals("INVOKE_BIDDING_NETWORK", url.queryParameter("op1"));
        assertEquals("100", url.queryParameter("opt_dsp_cpm"));
        assertEquals("90", url.queryParameter("opt_dsp_ecpm"));
        assertEquals("", url.queryParameter("opt_channel"));
        assertEquals("", url.queryParameter("opt_ad_context"));
        assertEquals("x", url.queryParameter("opt_extra"));
        assertSecondBlocked(url);
    }

    @Test
    public void timeoutSendsTheGivenBlockTime() throws Exception {
        // Start time 1 is epoch millisecond 1, so elapsed time would be huge; getting "321" back
        // shows that an explicit block time wins over the start time.
        DspReporter.reportTimeOut(builder().setStartTime(1).setBlockTime(321));
        assertEquals("321", next(DspReporter.TRACE_TYPE_TIMEOUT).queryParameter("opt_block_time"));
    }

    @Test
    public void requestsCarryBuilderAndDeviceFields() throws Exception {
        // The oaid comes from UniBundle and the tkid from CoreConstant rather than the builder, so
        // both are set before reporting to give them known values.
        UniBundle.putString("oaid", "oaid-1");
        CoreConstant.TKID = "tk1";
        DspReporter.reportRequest(builder().setChannel("ch").setMemberid("m1")
                .setAdContext("ctx").setExtraMap(extra("opt_more", "y")));
        HttpUrl url = next(DspReporter.TRACE_TYPE_REQUEST);
        assertEquals("ch", url.queryParameter("opt_channel"));
        assertEquals("m1", url.queryParameter("opt_memberid"));
        // The builder never sets a bidding mode, so "rtb" is supplied by the request report
        // itself.
        assertEquals("rtb", url.queryParameter("opt_dsp_bidding_mode"));
        assertEquals("ctx", url.queryParameter("opt_ad_context"));
        assertEquals("oaid-1", url.queryParameter("opt_oaid"));
        assertEquals("y", url.queryParameter("opt_more"));

        // A plain builder is enough here: the client request report adds tkid, oaid and the app
        // context's density dpi on its own.
        DspReporter.reportRequestFromClient(builder());
        url = next(DspReporter.TRACE_TYPE_REQUEST_FROM_CLIENT);
        assertEquals("tk1", url.queryParameter("opt_tkid"));
        assertEquals("oaid-1", url.queryParameter("opt_oaid"));
        assertEquals(String.valueOf(ContextUtils.getAppContext().getResources().getDisplayMetrics().densityDpi),
                url.queryParameter("opt_dpi"));
    }

    @Test
    public void biddingResultAndDspEventCarryTheAdId() throws Exception {
        // Both the bidding result and the DSP event send the builder's ad id as opt_adid.
        DspReporter.reportBiddingResult(builder());
        assertEquals("ad9", next(DspReporter.TRACE_TYPE_BIDDING_RESULT).queryParameter("opt_adid"));

        DspReporter.reportDspEvent(builder().setEventType("click"));
        HttpUrl url = next(DspReporter.TRACE_TYPE_DSP_EVENT);
        assertEquals("click", url.queryParameter("opt_event"));
        assertEquals("ad9", url.queryParameter("opt_adid"));
    }

    @Test
    public void videoReportsLetExtraEntriesOverrideAndRenderLeavesThemOut() throws Exception {
        // "opt_src" collides with the source the reporter derives from adsrc "ADX", so this map
        // shows which value wins.
        Map<String, String> extra = extra("opt_src", "OVR");
        extra.put("opt_x", "1");
        // For video and incite-video reports the extra map is applied after the builder fields, so
        // "OVR" replaces "ADX".
        DspReporter.reportVideoEvent(builder().setExtraMap(extra));
        HttpUrl url = next(DspReporter.TRACE_TYPE_VIDEO);
        assertEquals("7", url.queryParameter("ideaid"));
        assertEquals("OVR", url.queryParameter("opt_src"));
        assertEquals("1", url.queryParameter("opt_x"));
        assertEquals("adx1", url.queryParameter("opt_adx_sid"));

        DspReporter.reportInciteVideoEvent(builder().setIncomeSrc(5).setExtraMap(extra));
        url = next(DspReporter.TRACE_TYPE_INCITE_VIDEO);
        assertEquals("OVR", url.queryParameter("opt_src"));
        assertEquals("5", url.queryParameter("opt_income_src"));

        // The render report ignores the extra map: opt_src stays "ADX", opt_x is absent, and the
        // report adds a render-complete flag of 1.
        DspReporter.reportRenderEvent(builder().setExtraMap(extra));
        url = next(DspReporter.TRACE_TYPE_RENDER);
        assertEquals("ADX", url.queryParameter("opt_src"));
        assertNull(url.queryParameter("opt_x"));
        assertEquals("1", url.queryParameter("opt_is_render_complete"));
    }

    @Test
    public void nullBuilderOrUnsetHostSendsNothing() throws Exception {
        // Each null builder must return without sending anything or throwing.
        DspReporter.reportError(null);
        DspReporter.reportRequest(null);
        DspReporter.reportRequestFromClient(null);
        DspReporter.reportBiddingResult(null);
        DspReporter.reportDspEvent(null);
        DspReporter.reportTimeOut(null);
        DspReporter.reportResponse(null);
        DspReporter.reportRewardError(null);
        DspReporter.reportVideoEvent(null);
        DspReporter.reportInciteVideoEvent(null);
        DspReporter.reportRenderEvent(null);
        String host = CoreConstant.REPORT_HOST;
        // With an empty host the "lost" event must be dropped. The host is restored afterwards so
        // that the "marker" event is delivered.
        CoreConstant.REPORT_HOST = "";
        DspReporter.reportDspEvent(builder().setEventType("lost"));
        CoreConstant.REPORT_HOST = host;
        DspReporter.reportDspEvent(builder().setEventType("marker"));
        assertEquals("marker", next(DspReporter.TRACE_TYPE_DSP_EVENT).queryParameter("opt_event"));
        // A total of one received request shows that neither the null calls nor the "lost" event
        // reached the server.
        assertEquals(1, reports.server.getRequestCount());
    }
}
