/*
 * Checks CpcWebView inside a WebViewContainer: page-load callbacks, URL routing, back-key
 * handling, JavaScript bridges and downloads started by a page. setUp passes a dynamic proxy of
 * WebViewEventListener that records each callback name in events, so tests can compare exact call
 * sequences. The tests drive the Robolectric shadow's WebViewClient, WebChromeClient and
 * DownloadListener directly, which stand in for the real browser engine.
 */
package cn.privenex.sdk.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;

import cn.privenex.sdk.browser.bridge.JSBridgeRegister;
import cn.privenex.sdk.browser.listener.WebViewEventListener;
import cn.privenex.sdk.download.DownloadMan;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CpcWebViewTest {
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;
    private CpcWebView webView;

    @Before
    public void setUp() throws Exception {
        // The bridge is registered before the view is built. jsBridgesAreAdded expects it to
        // appear on the view as the "hostBridge" JavaScript interface.
        JSBridgeRegister.register("hostBridge", new Object());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        WebViewContainer container = new WebViewContainer(activity, null);
        container.addWebView(600, (WebViewEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebViewEventListener.class}, (p, m, a) -> {
                    // Records the method name plus its arguments, for example
                    // "onTitleAvailable[Title]". onDownload* callbacks and argument-less ones are
                    // recorded by name only, so the download test can match them with contains().
                    events.add(m.getName() + (a == null || m.getName().startsWith("onDownload") ? "" : Arrays.toString(a)));
                    return null;
                }));
        container.addBaseUIWidget();
        container.addDownloadWidget(1);
        activity.setContentView(container);
        webView = (CpcWebView) container.getWebView();
    }

    @Test
    public void loadReportsBeginFinishTitleAndErrorsOfOwnPageOnly() {
        webView.loadWebUrl("http://127.0.0.1:1/page");
        assertEquals("http://127.0.0.1:1/page", shadowOf(webView).getLastLoadedUrl());
        // The view is expected to refuse mixed HTTP content inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // The finish URL has a trailing slash that the loaded URL lacks. onLoadFinish is expected
        // to carry both the reported URL and the loaded one.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:1/page/");
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Title");
        // An error for an image on the same host is not reported. The error for "/page/" is
        // reported as onLoadFail, so the trailing slash still counts as the page's own URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "x", "http://127.0.0.1:1/img.png");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "x", "http://127.0.0.1:1/page/");
        assertEquals(Arrays.asList("onLoadBegin[http://127.0.0.1:1/page]",
                "onLoadFinish[http://127.0.0.1:1/page/, http://127.0.0.1:1/page]",
                "onTitleAvailable[Title]", "onLoadFail"), events);
    }

    @Test
    public void httpLoadsInViewOtherSchemesOpenAnActivity() {
        // For https the client returns false, so the WebView loads the URL itself. For the market:
        // scheme it returns true and starts an ACTION_VIEW activity with that URI.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://127.0.0.1/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=a.b"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=a.b", started.getDataString());
    }

    @Test
    public void backGoesBackOnlyAfterPageFinishedElseStopsOnce() {
        webView.loadWebUrl("http://127.0.0.1:1/page");
        // Once the page has finished loading and history exists, back calls goBack once and
        // returns true. When history is empty it returns false.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:1/page");
        assertTrue(webView.keyDownEventCallBack());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        assertFalse(webView.keyDownEventCallBack());
        // force_stop posts work to the main looper, so the looper is idled before counting.
        // Exactly one onCh4omeRequestFinish is expected.
        webView.force_stop();
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.stream().filter("onCh4omeRequestFinish"::equals).count());
    }

    @Test
    public void jsBridgesAreAdded() {
        // The "cpcAndroid" interface must be the very object returned by getJSCallback().
        assertSame(webView.getJSCallback(), shadowOf(webView).getJavascriptInterface("cpcAndroid"));
        assertTrue(shadowOf(webView).getJavascriptInterface("hostBridge") != null);
    }

    @Test
    public void pageDownloadFetchesFileAndOffersInstall() throws Exception {
        MockWebServer server = new MockWebServer();
        // Serves 20000 zero bytes, so the saved file's length can be checked exactly.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[20000])));
        String url = server.url("/web.apk").toString();
        // Simulates the page starting a download with a content length of 20000.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "ua", "", "application/octet-stream", 20000);
        assertEquals("/web.apk", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The download finishes off the main thread. This polls for up to 5 seconds and idles the
        // main looper each round so posted callbacks reach the listener.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("onDownloadFileFinish") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        server.shutdown();
        assertEquals("onDownloadFileStart", events.get(0));
        assertTrue(events.contains("onDownloadFileProgress"));
        // Once the download completes, the install intent is started from the application context
        // with the APK MIME type. It points at the 20000-byte file.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20000, new File(install.getData().getPath()).length());

        // 页面关闭后下载不再持有它，同一地址的下一个页面才收得到进度
        controller.destroy();
        assertNull(DownloadMan.getInstance(activity, url).getDownloadProgressListener());
    }
}
