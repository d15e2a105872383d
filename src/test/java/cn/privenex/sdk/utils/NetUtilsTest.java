/*
 * Checks the asynchronous report senders against the ReportServer rule, which collects incoming
 * requests and returns the next one of a given report type. The cases are an ad receive report
 * that copies the ad's ids and each map entry into query parameters, a trace report under a custom
 * type, and BugMan exception reports. A final case sends to a closed port and expects the failure
 * to be swallowed without stopping later reports.
 */
package cn.privenex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.privenex.sdk.bean.TraceRcvBean;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.report.ReportServer;
import cn.privenex.sdk.report.bugman.BugMan;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    @Rule
    public final ReportServer reports = new ReportServer();

    private HttpUrl next(String type) throws InterruptedException {
        return reports.next(type);
    }

    @Test
    public void adReportCarriesTheAdsIdsAndEveryEntry() throws Exception {
        // The space in "sid 1" must survive URL encoding and come back unchanged when the query is
        // read.
        AdsObject ad = JSONPaser.parseObject("{\"search_id\":\"sid 1\",\"idea_id\":5,\"adslot_id\":\"slot9\"}", AdsObject.class);
        Map<String, Object> map = new HashMap<>();
        map.put("op1", "BROWSER_PLAYBACK_FINISH");
        // A null map value is still sent, as an empty parameter, not dropped.
        map.put("opt_none", null);
        NetUtils.AsyncRcvReport(null, ad, map);
        HttpUrl url = next("rcv");
        assertEquals("sid 1", url.queryParameter("searchid"));
        assertEquals("5", url.queryParameter("ideaid"));
        assertEquals("slot9", url.queryParameter("adslotid"));
        assertEquals("BROWSER_PLAYBACK_FINISH", url.queryParameter("op1"));
        assertEquals("", url.queryParameter("opt_none"));

        // The third argument is the report type, which is why the request is looked up under "t2".
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean("s2", 3), "t2", null);
        assertEquals("s2", next("t2").queryParameter("searchid"));
    }

    @Test
    public void bugManReportsKeyMessageClassAndStack() throws Exception {
        BugMan.asyncReportException(this, "exp_a", new IllegalStateException("boom"));
        HttpUrl url = next("exception");
        assertEquals("exp_a", url.queryParameter("opt_key"));
        assertEquals("boom", url.queryParameter("opt_msg"));
        // When given an object, opt_class is that object's class name; when given a Class, it is
        // that class itself, as the String.class case shows.
        assertEquals(NetUtilsTest.class.getName(), url.queryParameter("opt_class"));
        // The stack text starts with the exception's toString, followed by frames whose first one
        // is in this test class.
        assertTrue(url.queryParameter("opt_stack").startsWith("java.lang.IllegalStateException: boom\n\tat "
                + NetUtilsTest.class.getName()));

        // The four-argument form sends the given message in place of the exception's own message,
        // which is null here.
        BugMan.asyncReportException(String.class, "exp_b", "given", new RuntimeException());
        url = next("exception");
        assertEquals("given", url.queryParameter("opt_msg"));
        assertEquals("java.lang.String", url.queryParameter("opt_class"));
    }

    @Test
    public void failedSendIsNotThrownAndLaterReportsGoOn() throws Exception {
        MockWebServer closed = new MockWebServer();
        closed.start();
        // Starting and then stopping the server leaves a port that nothing listens on, so the send
        // is refused.
        closed.shutdown();
        String host = CoreConstant.REPORT_HOST;
        CoreConstant.REPORT_HOST = "http://127.0.0.1:" + closed.getPort();
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean("s", 0), "lost", null);
        // The request count of 1 holds only if the lost report took the closed host when it was
        // called, not when it was later sent.
        CoreConstant.REPORT_HOST = host;
        NetUtils.AsyncBidsdkRcvReport(null, new TraceRcvBean("s", 0), "after", null);
        next("after");
        // Only the "after" report reached the live server; the refused one raised nothing in the
        // caller.
        assertEquals(1, reports.server.getRequestCount());
    }
}
