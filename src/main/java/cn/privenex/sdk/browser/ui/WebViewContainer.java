/*
 * Stacks a CpcWebView, an optional top progress bar and an optional floating download tip in one
 * FrameLayout. addWebView wraps the page's listener in Relay, so each WebView event first updates
 * these widgets and then reaches the page listener, if any. Until the matching add method has
 * created a widget, updates to it do nothing.
 */
package cn.privenex.sdk.browser.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.browser.listener.WebViewEventListener;
import cn.privenex.sdk.utils.PixelUtils;

/**
 * 承载 CpcWebView 的容器：加载进度条与网页下载提示
 */
public class WebViewContainer extends FrameLayout {
    private final AdsObject mAdsObject;
    private CpcWebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mDownloadTip;
    /**
     * Read only when addDownloadWidget runs, so it must be set before that call; later changes
     * don't move an existing tip.
     */
    private int mInciteDialogLocY = 0;

    public WebViewContainer(Context context, AdsObject adsObject) {
        super(context);
        mAdsObject = adsObject;
    }

    /**
     * 下载提示距容器顶部的位置
     */
    public void setInciteDialogLocY(int y) {
        mInciteDialogLocY = y;
    }

    public void addWebView(int height, WebViewEventListener listener) {
        mWebView = new CpcWebView(getContext());
        mWebView.setWebViewEventListener(new Relay(listener));
        mWebView.passSelf(mAdsObject);
        // Added before the widgets, so views added afterwards are drawn above it.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 顶部加载进度条
     */
    public void addBaseUIWidget() {
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, PixelUtils.dp2px(getContext(), 3), Gravity.TOP));
    }

    /**
     * 网页发起的下载的进度提示，type 1 为浮动提示条
     */
    public void addDownloadWidget(int type) {
        // Any type other than 1 creates no tip, and download events then only reach the page
        // listener.
        if (type != 1) return;
        mDownloadTip = new TextView(getContext());
        int pad = PixelUtils.dp2px(getContext(), 8);
        mDownloadTip.setPadding(pad, pad, pad, pad);
        mDownloadTip.setBackgroundColor(0xCC000000);
        mDownloadTip.setTextColor(Color.WHITE);
        mDownloadTip.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = mInciteDialogLocY;
        addView(mDownloadTip, params);
    }

    public IWebviewProxy getWebView() {
        // Null until addWebView has run.
        return mWebView;
    }

    private void showProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            // Hidden at 100 or more, so load finish and failure, both passed as 100, hide the bar.
            mProgressBar.setVisibility(progress >= 100 ? GONE : VISIBLE);
        }
    }

    private void showDownloadTip(String text) {
        if (mDownloadTip != null) {
            mDownloadTip.setText(text);
            // A null text hides the tip; any text, even an empty one, shows it.
            mDownloadTip.setVisibility(text == null ? GONE : VISIBLE);
        }
    }

    /**
     * 把事件交给页面的监听，同时更新容器里的控件
     */
    private class Relay implements WebViewEventListener {
        /**
         * May be null; each event still updates the widgets.
         */
        private final WebViewEventListener mTarget;

        Relay(WebViewEventListener target) {
            mTarget = target;
        }

        @Override
        public void onLoadBegin(String orig_url) {
            // Each new load resets the bar to 0 and makes it visible again.
            showProgress(0);
            if (mTarget != null) mTarget.onLoadBegin(orig_url);
        }

        @Override
        public void onLoadFinish(String current_url, String orig_url) {
            showProgress(100);
            if (mTarget != null) mTarget.onLoadFinish(current_url, orig_url);
        }

        @Override
        public void onLoadFail() {
            showProgress(100);
            if (mTarget != null) mTarget.onLoadFail();
        }

        @Override
        public void onProgressChanged(int newProgress) {
            showProgress(newProgress);
            if (mTarget != null) mTarget.onProgressChanged(newProgress);
        }

        @Override
        public void onTitleAvailable(String title) {
            if (mTarget != null) mTarget.onTitleAvailable(title);
        }

        @Override
        public void onCh4omeRequestFinish() {
            if (mTarget != null) mTarget.onCh4omeRequestFinish();
        }

        @Override
        public void onDownloadFileProgress(Bundle bundle) {
            // A bundle without a progress key reads as 0.
            showDownloadTip("\u4e0b\u8f7d\u4e2d " + bundle.getInt("progress") + "%");
            if (mTarget != null) mTarget.onDownloadFileProgress(bundle);
        }

        @Override
        public void onDownloadFileFinish(Bundle bundle) {
            // The tip disappears on finish but stays on screen after start and after failure.
            showDownloadTip(null);
            if (mTarget != null) mTarget.onDownloadFileFinish(bundle);
        }

        @Override
        public void onDownloadFileFailed(Bundle bundle) {
            showDownloadTip("\u4e0b\u8f7d\u5931\u8d25");
            if (mTarget != null) mTarget.onDownloadFileFailed(bundle);
        }

        @Override
        public void onDownloadFileStart(Bundle bundle) {
            showDownloadTip("\u5f00\u59cb\u4e0b\u8f7d");
            if (mTarget != null) mTarget.onDownloadFileStart(bundle);
        }
    }
}
