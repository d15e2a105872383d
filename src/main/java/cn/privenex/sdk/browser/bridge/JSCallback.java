/*
 * Methods page JavaScript can call; each forwards to the IWebviewProxy given at construction.
 */
package cn.privenex.sdk.browser.bridge;

import android.webkit.JavascriptInterface;

import cn.privenex.sdk.browser.ui.IWebviewProxy;

/**
 * 页面通过 window.cpcAndroid 调用的接口
 */
public class JSCallback {
    private final IWebviewProxy mWebView;

    public JSCallback(IWebviewProxy webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void startDownload(String url) {
        mWebView.startDownload(url);
    }

    @JavascriptInterface
    public void close() {
        // A close from the page maps to force_stop on the proxy.
        mWebView.force_stop();
    }
}
