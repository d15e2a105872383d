/*
 * Callbacks for page load begin, finish, failure and progress, the page title, a request-finish
 * signal, and web download events whose details travel in a Bundle.
 */
package cn.privenex.sdk.browser.listener;

import android.os.Bundle;

/**
 * 落地页 WebView 的加载、标题与下载事件
 */
public interface WebViewEventListener {
    void onLoadBegin(String orig_url);

    void onLoadFinish(String current_url, String orig_url);

    void onLoadFail();

    void onProgressChanged(int newProgress);

    void onTitleAvailable(String title);

    void onCh4omeRequestFinish();

    void onDownloadFileProgress(Bundle bundle);

    void onDownloadFileFinish(Bundle bundle);

    void onDownloadFileFailed(Bundle bundle);

    void onDownloadFileStart(Bundle bundle);
}
