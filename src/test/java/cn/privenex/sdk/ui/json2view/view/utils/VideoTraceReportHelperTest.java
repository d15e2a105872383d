/*
 * Checks that a video prepare-time report carries the ad's search id, the player's URL and
 * duration, the preload flag and the elapsed prepare time. It points CoreConstant.REPORT_HOST at a
 * local MockWebServer that has one empty response queued. It then plays a registered 10-second
 * source in a player that ComponentsProxy creates by name, and reads the single request the server
 * receives.
 */
package cn.privenex.sdk.ui.json2view.view.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.proxy.ComponentsProxy;
import cn.privenex.sdk.utils.JSONPaser;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTraceReportHelperTest {
    private static final String VIDEO = "http://127.0.0.1/v.mp4";

    @Test
    public void prepareTimeReportCarriesThePlayersData() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        // REPORT_HOST is a shared static, so it is cleared again once the request has arrived,
        // before any assertion can fail.
        CoreConstant.REPORT_HOST = "http://127.0.0.1:" + server.getPort();
        Context context = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer only prepares sources it has been told about. MediaInfo(10000, 0)
        // gives a 10000 ms duration and no preparation delay, and that duration comes back as the
        // "duration" parameter "10000".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 0));
        AbsTrdPlayerProxyView player = (AbsTrdPlayerProxyView) ComponentsProxy.getInstance()
                .newComponentsInstance("LotAdVideoView", context);
        player.setVideoPath(VIDEO);
        player.startPlayback();
        // Runs the queued main-looper tasks so that preparing and starting finish before the
        // header is read from the player.
        ShadowLooper.idleMainLooper();
        AdsObject ad = JSONPaser.parseObject("{\"search_id\":\"s3\",\"idea_id\":4}", AdsObject.class);
        // Backdates the call start by 500 ms, so a prepare time measured from it must be at least
        // 500.
        ad.setCallStartTime(System.currentTimeMillis() - 500);

        VideoTraceReportHelper.reportVideoPrepareTime(context, ad, false, VideoTraceReportHelper.getTrdVideoPlayerHeader(player));
        // With a timeout, takeRequest returns null when nothing arrives, so a missing report fails
        // here with an exception instead of hanging.
        HttpUrl url = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        CoreConstant.REPORT_HOST = "";
        server.shutdown();
        assertEquals("s3", url.queryParameter("searchid"));
        assertEquals("REPORT_VIDEO_PREPARE_TIME", url.queryParameter("op1"));
        assertEquals(VIDEO, url.queryParameter("url"));
        assertEquals("10000", url.queryParameter("duration"));
        // The false passed as the preload flag is expected to appear as "0".
        assertEquals("0", url.queryParameter("opt_is_preload"));
        assertTrue(Long.parseLong(url.queryParameter("opt_prepare_time")) >= 500);
    }
}
