/*
 * Operations a landing-page WebView offers: loading URLs and scripts, attaching the ad and an
 * event listener, lifecycle and key handling, a forced stop, downloads, the JS callback object,
 * and load reports in three overloads.
 */
package cn.privenex.sdk.browser.ui;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.browser.bridge.JSCallback;
import cn.privenex.sdk.browser.listener.WebViewEventListener;

/**
 * 落地页 WebView 对外的接口
 */
public interface IWebviewProxy {
    void loadJs(String url);

    void passSelf(AdsObject self);

    void setWebViewEventListener(WebViewEventListener webViewEventListener);

    void Ch4omeLiteAsyncReport(String webview_action, String useraction);

    void Ch4omeLiteAsyncReport(String url, String webview_action, String useraction);

    void Ch4omeLiteAsyncReport(String url, String webview_action, String useraction, boolean langyanEnable);

    void force_stop();

    boolean keyDownEventCallBack();

    void loadLifeCycle(String action);

    void loadWebUrl(String url);

    void reloadWebUrl();

    JSCallback getJSCallback();

    void startDownload(String url);
}
