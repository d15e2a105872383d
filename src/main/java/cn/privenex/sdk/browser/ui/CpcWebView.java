/*
 * A WebView that hands almost all ad-page behaviour to one BaseWebViewProxy and adds only the
 * WebView-specific plumbing around it. Every constructor runs initialize, which creates the proxy
 * first, then registers JavaScript bridges, settings, layout, and the chrome, web, download and
 * long-click listeners that forward their events to that proxy. Page loads pass through the proxy,
 * which may rewrite or cancel a URL, and errors are reported only for URLs the proxy accepts. Two
 * flags carry state across calls: hasOnPageFinished decides how Back behaves, and isAlive lets
 * force_stop tear the view down only once.
 */
package cn.privenex.sdk.browser.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.browser.bridge.JSBridgeRegister;
import cn.privenex.sdk.browser.bridge.JSCallback;
import cn.privenex.sdk.browser.listener.WebViewEventListener;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.constants.FeatureExperimentCode;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.PhoneBrandCheckerUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * WebView辅助控件
 */
public class CpcWebView extends WebView implements IWebviewProxy {
    /**
     * Created in initialize before anything else, because the JS bridge and the listeners and
     * overrides below forward to it; the methods without a null check assume initialize has run.
     */
    private BaseWebViewProxy mWebViewProxy;
    /**
     * Set by the first onPageFinished and never cleared, so one finished page is enough for Back
     * to navigate history.
     */
    private boolean hasOnPageFinished = false;
    /**
     * Cleared by the first force_stop, so later calls return early instead of queuing another
     * teardown.
     */
    private boolean isAlive = true;

    public CpcWebView(Context context) {
        super(context);
        initialize(context);
    }

    public CpcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CpcWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        LogMan.d(getClass().getSimpleName(),"onVisibilityChanged");
        super.onVisibilityChanged(changedView, visibility);
        // The null check covers visibility callbacks that arrive before initialize has assigned
        // the proxy.
        if(mWebViewProxy != null) {
            boolean needToBackAd = mWebViewProxy.onVisibilityChanged(visibility);

            // When the proxy reports that the ad should go back, the page's
            // window.cpcJs.backClient handler is run through loadJs.
            if (needToBackAd){
                loadJs("javascript:window.cpcJs.backClient();");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogMan.d(getClass().getSimpleName(),"onDetachedFromWindow");
        // The proxy is told about the detach before the WebView's own detach handling runs.
        mWebViewProxy.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public void loadUrl(String url) {
        LogMan.d(getClass().getSimpleName(),"loadUrl %s",url);
        // The proxy may rewrite the URL, and an empty result cancels the load entirely.
        url = mWebViewProxy.loadUrl(url);
        if (!TextUtils.isEmpty(url)) {
            //控制加载图片
            if (mWebViewProxy.setBlockNetworkImage(url)) {
                getSettings().setBlockNetworkImage(true);
            }
            super.loadUrl(url);
        }
    }

    @Override
    public void loadJs(String url) {
        LogMan.d(getClass().getSimpleName(),"loadJs");
        if (!TextUtils.isEmpty(url)) {
            try {
                // evaluateJavascript exists from API 19, and its result is ignored here. Older
                // versions, and any failure of that call, fall back to super.loadUrl, which
                // bypasses the proxy rewrite in this class's loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    super.loadUrl(url);
                }
            } catch (Exception ex){
                ex.printStackTrace();
                super.loadUrl(url);
            }
        }
    }

    @Override
    public void passSelf(AdsObject self) {
        mWebViewProxy.setAdsObject(self);
        // Autoplay without a tap is allowed only when the ad carries the CPC_WEBVIEW_AUTO_PLAY
        // experiment; otherwise, including a null ad, playback needs a user gesture. Both settings
        // need API 17, so older devices keep the WebView default.
        if (self != null && self.hasExpFeature(FeatureExperimentCode.CPC_WEBVIEW_AUTO_PLAY) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getSettings().setMediaPlaybackRequiresUserGesture(true);
            }
        }
    }

    @Override
    public void setWebViewEventListener(WebViewEventListener webViewEventListener) {
        mWebViewProxy.setWebViewEventListener(webViewEventListener);
    }

    @Override
    public void Ch4omeLiteAsyncReport(String webview_action, String useraction) {
        mWebViewProxy.Ch4omeLiteAsyncReport(webview_action, useraction);
    }

    @Override
    public void Ch4omeLiteAsyncReport(String url, String webview_action, String useraction) {
        mWebViewProxy.Ch4omeLiteAsyncReport(url, webview_action, useraction);
    }

    @Override
    public void Ch4omeLiteAsyncReport(String url, String webview_action, String useraction, boolean langyanEnable) {
        mWebViewProxy.Ch4omeLiteAsyncReport(url, webview_action, useraction, langyanEnable);
    }

    @Override
    public void force_stop() {
        if (!isAlive) {
            LogMan.w("Ch4omeLite", "Already released ...");
            return;
        }
        isAlive = false;

        // Teardown is posted to the view's message queue, so it runs on the UI thread after the
        // current call returns. It stops the proxy before clearing the download listener, the
        // loading and the child views.
        post(new Runnable() {
            @Override
            public void run() {
                // Stop performs anything and await further operation
                LogMan.i("Ch4omeLiteLite", "Stop performs anything and await further operation");

                mWebViewProxy.force_stop();

                // 关闭下载事件
                setDownloadListener(null);
                stopLoading();
                removeAllViews();
            }
        });
    }

    @Override
    public boolean keyDownEventCallBack() {
        // Returns true only when it navigated back in page history. Example: with history but no
        // finished page, or with no history at all, the view is stopped and false is returned so
        // the caller handles Back itself.
        boolean ret = false;
        if (canGoBack()) {
            if(!hasOnPageFinished) {
                LogMan.i("Ch4omeLite", "The land page didn't load correctly in this session, send BACK event to activity instead of webview.");
                force_stop();
            } else {
                goBack();
                ret = true;
            }
        } else {
            force_stop();
        }
        return ret;
     }

    @Override
    public void loadLifeCycle(String action){
        // Only onResume has a local effect, which is restarting the WebView's JavaScript timers;
        // every action, onResume included, is then passed to the proxy.
        if ("onResume".equals(action)) {
            resumeTimers();
        }
        mWebViewProxy.loadLifeCycle(action);
    }

    @Override
    public void loadWebUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void reloadWebUrl() {
        // Goes through loadUrl, so the current URL passes through the proxy rewrite again.
        loadUrl(getUrl());
    }

    @Override
    public JSCallback getJSCallback(){
        return mWebViewProxy.getJSCallback();
    }

    @Override
    public void startDownload(String url){
        mWebViewProxy.startDownload(url);
    }

    /**
     * Returns the proxy's decision for the pressed element's hit-test type and extra. Returns
     * false when either the hit-test result or the proxy is missing, so normal long-press handling
     * continues.
     */
    class AdLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            LogMan.d(getClass().getSimpleName(),"onLongClick");
            HitTestResult result = getHitTestResult();
            if (result != null && mWebViewProxy != null) {
                return mWebViewProxy.onLongClick(result.getType(), result.getExtra());
            }
            return false;
        }
    }

    class WebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            LogMan.d(getClass().getSimpleName(),"onDownloadStart");
            // Only the URL is forwarded; the user agent, content disposition, MIME type and length
            // are dropped.
            if (mWebViewProxy != null) {
                mWebViewProxy.onDownloadStart(url);
            }
        }
    }

    class ADWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            LogMan.d(getClass().getSimpleName(),"onReceivedTitle");
            if (mWebViewProxy != null) {
                mWebViewProxy.onReceivedTitle(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogMan.d(getClass().getSimpleName(),"onProgressChanged");
            if (mWebViewProxy != null) {
                mWebViewProxy.onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Routes page events to the proxy. Resource and HTTP errors reach it only when the proxy's
     * isSameUrl accepts the failing URL.
     */
    class ADWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            LogMan.d(getClass().getSimpleName(),"shouldInterceptRequest");
            WebResourceResponse webResourceResponse = null;
            // A stream from the proxy is served in place of the network response and is always
            // labelled text/html in UTF-8, whatever the URL points at. With no stream, the default
            // handling lets the WebView fetch the resource itself.
            InputStream input = mWebViewProxy.shouldInterceptRequest(url);
            if (input != null) {
                webResourceResponse = new WebResourceResponse("text/html", "utf-8", input);
            } else {
                webResourceResponse = super.shouldInterceptRequest(view, url);
            }
            return webResourceResponse;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            LogMan.d(getClass().getSimpleName(),"onPageStarted");
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            LogMan.d(getClass().getSimpleName(),"onPageFinished");
            // Lifts any image block set in loadUrl, then notifies the proxy, and only after that
            // marks the page as finished for keyDownEventCallBack.
            if (webView.getSettings().getBlockNetworkImage()) {
                webView.getSettings().setBlockNetworkImage(false);
            }

            mWebViewProxy.onPageFinished(webView, s);

            super.onPageFinished(webView, s);
            hasOnPageFinished = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogMan.d(getClass().getSimpleName(),"shouldOverrideUrlLoading");
            if (mWebViewProxy != null) {
                // The proxy's answer decides whether the WebView keeps this navigation (false) or
                // gives it up (true); without a proxy, the WebView loads it.
                return mWebViewProxy.shouldOverrideUrlLoading(url);
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            LogMan.d(getClass().getSimpleName(),"onReceivedError");
            // This overload is the request-based error callback. The version check guards
            // getErrorCode, which exists from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String own_url = "";
                if (isSameUrl(request.getUrl().toString())) {
                    own_url = request.getUrl().toString();
                    int error_code = error.getErrorCode();
                    LogMan.e("Ch4omeLiteLite", "webpage dead with response code " + error_code);
                    if (mWebViewProxy != null) {
                        mWebViewProxy.onReceivedError(own_url);
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogMan.d(getClass().getSimpleName(),"onReceivedError");
			/*
			错误代码  错误说明
			-2     网络链接失败
			-6     连接服务器超时
			-8     服务器超时
			*/
            if (failingUrl != null) {
                // Only failures on URLs accepted by isSameUrl are logged and forwarded; any other
                // failing URL is dropped silently.
                String own_url = "";
                if (isSameUrl(failingUrl)) {
                    own_url = failingUrl;
                    LogMan.e("Ch4omeLiteLite", "webpage dead with response code " + errorCode);
                    if (mWebViewProxy != null) {
                        mWebViewProxy.onReceivedError(own_url);
                    }
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            LogMan.d(getClass().getSimpleName(),"onLoadResource");
            if (mWebViewProxy != null) {
                mWebViewProxy.onLoadResource(url);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LogMan.d(getClass().getSimpleName(),"onReceivedHttpError");
            // The failing URL, which must pass isSameUrl, is passed to the proxy together with the
            // HTTP status code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isSameUrl(request.getUrl().toString())) {
                    if (mWebViewProxy != null) {
                        mWebViewProxy.onReceivedHttpError(request.getUrl().toString(), errorResponse.getStatusCode());
                    }
                }
            }
        }
    }

    private void initialize(Context context) {
        // Order matters: the proxy must exist before initJSBridge reads its JSCallback and before
        // the listeners start forwarding to it.
        mWebViewProxy = new BaseWebViewProxy(context, this, this);
        initJSBridge();
        initSettings();
        initUI();
        initListener();
    }

    @SuppressLint("JavascriptInterface")
    private void initJSBridge() {
        // 系统自带JS接口
        addJavascriptInterface(mWebViewProxy.getJSCallback(), "cpcAndroid");
        // 外部JS接口
        Map<String, Object> outInterface = JSBridgeRegister.getsJSBridge();
        // Entries from JSBridgeRegister are skipped when the value is null or the key is empty; a
        // null registry adds nothing beyond cpcAndroid.
        if (outInterface != null) {
            for (Map.Entry<String, Object> entry : outInterface.entrySet()) {
                if (entry.getValue() != null && !TextUtils.isEmpty(entry.getKey())) {
                    addJavascriptInterface(entry.getValue(), entry.getKey());
                }
            }
        }
    }

    private void initSettings() {
        // OPPO, API 22-24: disable hardware acceleration for this webview
        if (PhoneBrandCheckerUtils.isOppo()) {
            LogMan.i("Ch4omeLite", "Manufacturer = OPPO detected");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                LogMan.i("Ch4omeLite", "brand=OPPO, SDK_INT=" + Build.VERSION.SDK_INT + ", disable hardware accelerate for webview sane.");
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }


        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        //使用缓存，如果缓存可用则使用，否则重新下载
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // The app cache and the web database share the app's cache directory.
        String WEBVIEW_CACHE_DIR = getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(WEBVIEW_CACHE_DIR);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(WEBVIEW_CACHE_DIR);
        // The SDK tag and version are appended to the default agent rather than replacing it,
        // which gives "<default agent> clicash_android v=2.200-inner cpc_app_chrome_kernel".
        webSettings.setUserAgentString(webSettings.getUserAgentString() +
                " clicash_android" + " v=" + "2.200-inner" + " cpc_app_chrome_kernel");

        webSettings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogMan.i("Ch4omeLite", "Block mixed content (above lolipop)");
            // From API 21, an HTTPS page may not load HTTP sub-resources.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Remote debugging of page contents is switched on only for builds flagged
        // UNSTABLE_VERSION, and only on API 19 and later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CoreConstant.UNSTABLE_VERSION) {
            LogMan.i("Ch4omeLite", "Ch4omeLite enable debugging in this instance");
            setWebContentsDebuggingEnabled(true);
        }
    }

    private void initUI() {
        setBackgroundColor(Color.WHITE);
        // Takes the full parent width, with height following the page content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(layoutParams);
    }

    private void initListener() {
        setWebChromeClient(new ADWebChromeClient());
        setDownloadListener(new WebViewDownloadListener());
        setWebViewClient(new ADWebViewClient());
        setOnLongClickListener(new AdLongClickListener());
    }

    /**
     * Returns false without a proxy, so the error callbacks above forward nothing when no proxy
     * exists.
     */
    private boolean isSameUrl(String url) {
        if (mWebViewProxy == null) {
            return false;
        } else {
            return mWebViewProxy.isSameUrl(url);
        }
    }
}
