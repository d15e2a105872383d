/*
 * Holds the page logic that the WebView delegates to, and keeps the original URL, the attached ad
 * and whether an external app was opened. Load and error callbacks are forwarded to one
 * WebViewEventListener, and every such call is null-checked. Non-http URLs are sent to other apps,
 * downloads go through DownloadMan with progress relayed as Bundles, and load reports carry the ad
 * and the original URL.
 */
package cn.privenex.sdk.browser.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.browser.bridge.JSCallback;
import cn.privenex.sdk.browser.listener.WebViewEventListener;
import cn.privenex.sdk.download.DownloadMan;
import cn.privenex.sdk.download.ExDownloadProgressListener;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.NetUtils;

import java.io.File;
import java.io.InputStream;

/**
 * CpcWebView 的逻辑：原始地址、事件转发、外部 scheme、下载与上报
 */
public class BaseWebViewProxy {
    private static final String TAG = "BaseWebViewProxy";
    private final Context mContext;
    private final WebView mWebView;
    private final JSCallback mJSCallback;
    private WebViewEventListener mListener;
    private AdsObject mAdsObject;
    private String mOrigUrl;
    // 打开过外部应用，回到页面时通知页面
    private boolean mLeftToOutside = false;

    public BaseWebViewProxy(Context context, WebView webView, IWebviewProxy proxy) {
        mContext = context;
        mWebView = webView;
        mJSCallback = new JSCallback(proxy);
    }

    public void setWebViewEventListener(WebViewEventListener listener) {
        mListener = listener;
    }

    public void setAdsObject(AdsObject adsObject) {
        mAdsObject = adsObject;
    }

    public JSCallback getJSCallback() {
        return mJSCallback;
    }

    /**
     * 记下页面的原始地址，返回要加载的地址
     */
    public String loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith("javascript:")) {
            mOrigUrl = url;
            if (mListener != null) mListener.onLoadBegin(url);
        }
        return url;
    }

    public boolean isSameUrl(String url) {
        return mOrigUrl != null && url != null && trimSlash(mOrigUrl).equals(trimSlash(url));
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 网页先出文字，图片在 onPageFinished 后再加载
     */
    public boolean setBlockNetworkImage(String url) {
        // Blocks network images only for URLs starting with http; url must not be null.
        return url.startsWith("http");
    }

    public InputStream shouldInterceptRequest(String url) {
        return null;
    }

    public boolean shouldOverrideUrlLoading(String url) {
        // http(s) and null URLs stay in the WebView. Any other scheme is opened as an ACTION_VIEW
        // intent, and true is returned even when no app could take it.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            ContextUtils.startActivity(mContext, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Set only after startActivity returns, so a failed launch does not later signal a
            // return to the page.
            mLeftToOutside = true;
        } catch (Exception e) {
            LogMan.w(TAG, "no app for " + url);
            BugMan.asyncReportException(this, "exp_BaseWebViewProxy_shouldOverrideUrlLoading", e);
        }
        return true;
    }

    public boolean onVisibilityChanged(int visibility) {
        // Fires once per trip to an external app. The first VISIBLE after leaving clears the flag,
        // and later calls return false until another external launch.
        if (visibility == View.VISIBLE && mLeftToOutside) {
            mLeftToOutside = false;
            return true;
        }
        return false;
    }

    public void onDetachedFromWindow() {
        LogMan.d(TAG, "detached, url " + mOrigUrl);
    }

    public void onPageFinished(WebView webView, String url) {
        if (mListener != null) mListener.onLoadFinish(url, mOrigUrl);
    }

    public void onReceivedError(String url) {
        LogMan.e(TAG, "load failed " + url);
        if (mListener != null) mListener.onLoadFail();
    }

    public void onReceivedHttpError(String url, int statusCode) {
        LogMan.e(TAG, "http " + statusCode + " for " + url);
        if (mListener != null) mListener.onLoadFail();
    }

    public void onLoadResource(String url) {
        LogMan.v(TAG, "resource " + url);
    }

    public void onProgressChanged(int newProgress) {
        if (mListener != null) mListener.onProgressChanged(newProgress);
    }

    public void onReceivedTitle(String title) {
        if (mListener != null) mListener.onTitleAvailable(title);
    }

    public boolean onLongClick(int type, String extra) {
        return false;
    }

    public void loadLifeCycle(String action) {
        if ("onPause".equals(action)) {
            mWebView.onPause();
        } else if ("onResume".equals(action)) {
            mWebView.onResume();
        }
    }

    public void force_stop() {
        if (mListener != null) mListener.onCh4omeRequestFinish();
    }

    public void onDownloadStart(String url) {
        startDownload(url);
    }

    /**
     * 经 DownloadMan 下载，进度交给页面的监听
     */
    public void startDownload(final String url) {
        if (TextUtils.isEmpty(url)) return;
        DownloadMan dman = DownloadMan.getInstance(mContext, url);
        // A listener is installed only when none is present. If one already exists, this page's
        // listener is not added, and these Bundle events do not reach mListener.
        if (dman.getDownloadProgressListener() == null) {
            dman.setDownloadProgressListener(new ExDownloadProgressListener(mAdsObject, null, null) {
                @Override
                public View getPageView() {
                    return mWebView;
                }

                @Override
                public void onDownloadStart() {
                    if (mListener != null) mListener.onDownloadFileStart(bundle(0, null));
                }

                @Override
                public void onDownloadProgress(long done, long total) {
                    // Computed in long before the cast: done 512 of total 2048 gives 25. A zero or
                    // unknown total reports 0.
                    if (mListener != null) mListener.onDownloadFileProgress(bundle(total > 0 ? (int) (done * 100 / total) : 0, null));
                }

                @Override
                public void onDownloadFinish(File file) {
                    if (mListener != null) mListener.onDownloadFileFinish(bundle(100, file.getAbsolutePath()));
                }

                @Override
                public void onDownloadFailed(String msg) {
                    if (mListener != null) mListener.onDownloadFileFailed(bundle(0, null));
                }

                // Every event bundle has url, progress and path, with url captured from the
                // startDownload call; only finish fills path.
                private Bundle bundle(int progress, String path) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putInt("progress", progress);
                    bundle.putString("path", path);
                    return bundle;
                }
            });
        }
        dman.start();
    }

    public void Ch4omeLiteAsyncReport(String webview_action, String useraction) {
        // The shorter overloads fill in the original URL and langyan off, so every report goes
        // through the four-argument form.
        Ch4omeLiteAsyncReport(mOrigUrl, webview_action, useraction);
    }

    public void Ch4omeLiteAsyncReport(String url, String webview_action, String useraction) {
        Ch4omeLiteAsyncReport(url, webview_action, useraction, false);
    }

    public void Ch4omeLiteAsyncReport(String url, String webview_action, String useraction, boolean langyanEnable) {
        // Each report is tagged t=lpload, with op1 as the WebView action and op2 as the user
        // action; langyan=1 is added only when enabled.
        FactoryUtils.MapFactory<String, Object> map = new FactoryUtils.MapFactory<String, Object>()
                .append("t", "lpload").append("op1", webview_action).append("op2", useraction).append("url", url);
        if (langyanEnable) map.append("langyan", 1);
        NetUtils.AsyncRcvReport(mContext, mAdsObject, map.getMap());
    }
}
