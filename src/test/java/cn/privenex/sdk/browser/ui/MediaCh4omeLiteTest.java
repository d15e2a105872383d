/*
 * Launches Ch4omeActivity with an ad JSON, a video URL, an optional web URL and a start position,
 * then checks the MediaCh4omeLite page it shows. That page has a player frame above a web view, a
 * navigation bar, a video end view and a download bar. One MockWebServer serves the APK and also
 * receives report requests through CoreConstant.REPORT_HOST, so tests count reports by their op1
 * value. The VideoManager singleton is swapped by reflection to steer the page between a
 * third-party player and the built-in VideoView.
 */
package cn.privenex.sdk.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.download.DownloadMan;
import cn.privenex.sdk.player.endview.VideoEndView;
import cn.privenex.sdk.ui.json2view.view.utils.VideoManager;
import cn.privenex.sdk.ui.json2view.view.view.overrideview.DownloadBar2;
import cn.privenex.sdk.utils.ContextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaCh4omeLiteTest {
    private static final String VIDEO = "http://127.0.0.1:1/v.mp4";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.sApplicationContext = null;
        // Each test starts with no VideoManager instance; tearDown clears it again.
        setVideoManager(null);
        // ShadowMediaPlayer gets a 30000 ms duration and a 100 ms preparation delay for the video
        // URL, so playback and seeking have real positions to report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(30000, 100));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths under /app.apk get a 20000-byte body. Every other path, such as reports
                // and the web page, gets an empty response.
                return request.getPath().startsWith("/app.apk")
                        ? new MockResponse().setBody(new Buffer().write(new byte[20000])) : new MockResponse();
            }
        });
        server.start();
        // server.url("") ends with '/'. That slash is removed so REPORT_HOST holds only scheme,
        // host and port.
        CoreConstant.REPORT_HOST = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        CoreConstant.REPORT_HOST = "";
        setVideoManager(null);
    }

    /**
     * Passing null clears the singleton. A non-null context builds a fresh VideoManager through
     * its private constructor and installs it as the instance.
     */
    private static void setVideoManager(Context context) throws Exception {
        Field field = VideoManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        Constructor<VideoManager> make = VideoManager.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        field.set(null, context == null ? null : make.newInstance(context));
    }

    private Ch4omeActivity start(String exp, int type, String weburl, long playTime) {
        return Robolectric.buildActivity(Ch4omeActivity.class, intent(exp, type, weburl, playTime)).setup().get();
    }

    /**
     * exp becomes exp_feature and type becomes interaction_type in the ad JSON. c_url points at
     * the mock server's APK.
     */
    private Intent intent(String exp, int type, String weburl, long playTime) {
        String ad = "{\"search_id\":\"s1\",\"exp_feature\":\"" + exp + "\",\"native_material\":{\"duration\":30,"
                + "\"interaction_type\":" + type + ",\"c_url\":\"" + server.url("/app.apk") + "\"}}";
        return new Intent(RuntimeEnvironment.getApplication(), Ch4omeActivity.class).putExtra("ad_json", ad)
                .putExtra("video_url", VIDEO).putExtra("weburl", weburl).putExtra("play_time", playTime);
    }

    private static MediaCh4omeLite page(Ch4omeActivity activity) {
        // The first child of the container with view id 8200 is the page under test.
        return (MediaCh4omeLite) ((ViewGroup) activity.findViewById(8200)).getChildAt(0);
    }

    /**
     * Takes recorded requests, waiting up to 1 second for each, until none arrives, so it consumes
     * them. It counts only paths where op1 equals the given value exactly, followed by '&' or the
     * end. For example "op1=A&x=1" matches A, but "op1=AB" does not.
     */
    private int countReports(String op1) throws Exception {
        int count = 0;
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().matches(".*op1=" + op1 + "(&.*|$)")) count++;
        }
        return count;
    }

    @Test
    public void pageShowsPlayerAboveWebViewSeeksAfterRenderAndBackReportsAndFinishes() throws Exception {
        String weburl = server.url("/page").toString();
        // A play_time of 5 is expected to make the player seek to at least 5000 ms, so the value
        // is read as seconds.
        Ch4omeActivity activity = start("100078", 1, weburl, 5L);
        MediaCh4omeLite page = page(activity);
        // Child 0 is the player frame and child 1 is the web view container, so the player sits
        // above the page.
        assertTrue(page.getChildAt(0) instanceof FrameLayout && page.getChildAt(1) == page.mWebviewContainer);
        WebView web = (WebView) page.sink_webview;
        assertEquals(weburl, shadowOf(web).getLastLoadedUrl());
        // The third-party player is used here, so the built-in videoplayer stays null.
        assertNull(page.videoplayer);
        // Advancing 2 seconds covers the 100 ms preparation, after which the seek to 5000 ms is
        // applied.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(page.mTrdPlayerView.getCurrentPosition() >= 5000);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Ad page");
        assertEquals("Ad page", ((TextView) page.mNavigationBar.getChildAt(1)).getText().toString());
        // Five clicks on the title are expected to leave something on the clipboard.
        for (int i = 0; i < 5; i++) page.mNavigationBar.getChildAt(1).performClick();
        assertTrue(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());

        // Back is expected to finish the activity and send exactly one REPORT_VLP_EXIT_SEEK
        // report.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(1, countReports("REPORT_VLP_EXIT_SEEK"));
    }

    @Test
    public void builtInPlayerWhenThirdPartyCantBeMadeShowsEndViewReportsOnceAndReplays() throws Exception {
        // A ContextWrapper with a null base is what the test relies on to make the third-party
        // player impossible to create, so the page falls back to the built-in VideoView.
        setVideoManager(new ContextWrapper(null));
        MediaCh4omeLite page = page(start("", 1, null, 0L));
        assertNull(page.mTrdPlayerView);
        // With no weburl the web view loads about:blank.
        assertEquals("about:blank", shadowOf((WebView) page.sink_webview).getLastLoadedUrl());
        ShadowVideoView video = shadowOf(page.videoplayer);
        // Completion fires twice, but only one BROWSER_PLAYBACK_FINISH report is expected.
        video.getOnCompletionListener().onCompletion(null);
        video.getOnCompletionListener().onCompletion(null);
        FrameLayout frame = (FrameLayout) page.getChildAt(0);
        // The end view is the last child added to the player frame.
        VideoEndView end = (VideoEndView) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(1, countReports("BROWSER_PLAYBACK_FINISH"));
        // Clicking the end view's second child hides the end view and restarts the video.
        end.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, end.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void downloadAdGetsBarThatFetchesApkAndOffersInstallAgainOnALaterPage() throws Exception {
        // An ad with interaction_type 2 gets a download bar, view id 8201, that starts fetching
        // c_url when the page is set up.
        ActivityController<Ch4omeActivity> first = Robolectric.buildActivity(Ch4omeActivity.class, intent("", 2, null, 0L)).setup();
        DownloadBar2 bar = (DownloadBar2) first.get().findViewById(8201);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds until the bar shows the expected finished-download text.
        while (!"\u7acb\u5373\u5b89\u88c5".contentEquals(bar.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("\u7acb\u5373\u5b89\u88c5", bar.getText().toString());
        assertEquals("application/vnd.android.package-archive",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());

        // 关闭的页面不再被下载持有；再打开同一广告，新页面的下载条显示已下完并再次弹出安装
        first.pause().stop().destroy();
        assertNull(DownloadMan.getInstance(first.get(), server.url("/app.apk").toString()).getDownloadProgressListener());
        // A new page for the same ad needs only one looper idle for its bar to show the finished
        // text and for installation to be offered again.
        DownloadBar2 again = (DownloadBar2) start("", 2, null, 0L).findViewById(8201);
        ShadowLooper.idleMainLooper();
        assertEquals("\u7acb\u5373\u5b89\u88c5", again.getText().toString());
        assertEquals("application/vnd.android.package-archive",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
    }

    @Test
    public void scrollFadesInNaviBarAndScreenOffStopsPlayback() throws Exception {
        Ch4omeActivity activity = start("", 1, null, 0L);
        MediaCh4omeLite page = page(activity);
        // One second of looper time is enough for the third-party player to be playing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page.mTrdPlayerView.isPlaying());
        // onScrollChanged is protected in View, so it is called by reflection to simulate a
        // scroll.
        Method scrolled = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
        scrolled.setAccessible(true);
        // Scrolling to y = 135 is expected to leave the navigation bar at alpha 0.5.
        scrolled.invoke(activity.findViewById(8200), 0, 135, 0, 0);
        assertEquals(0.5f, page.mNavigationBar.getAlpha(), 0.001f);
        // A screen-off broadcast is expected to pause playback.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(page.mTrdPlayerView.isPlaying());
    }
}
