/*
 * Bridges DownloadMan's main-thread callbacks to an ad's DownloadBar2 and to a byte-count
 * listener. The bar shows start, finish and failure, and raw byte progress goes to the byte-count
 * listener. Either target may be null, and then its callbacks are skipped.
 */
package cn.privenex.sdk.download;

import android.view.View;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.ui.download.dialog.DownloadDialog;
import cn.privenex.sdk.ui.json2view.view.view.overrideview.DownloadBar2;

import java.io.File;

/**
 * DownloadMan 的进度监听（主线程回调），驱动广告的下载条
 */
public class ExDownloadProgressListener {
    private final DownloadBar2 mDownloadBar;
    private final DownloadDialog.MLastDownloadByteChangeListener mByteChangeListener;

    public ExDownloadProgressListener(AdsObject adsObject, DownloadBar2 downloadBar,
                                      DownloadDialog.MLastDownloadByteChangeListener byteChangeListener) {
        mDownloadBar = downloadBar;
        mByteChangeListener = byteChangeListener;
    }

    /**
     * 收进度的页面上的视图，DownloadMan 在它离开窗口时解除本监听
     */
    public View getPageView() {
        // Returns the bar itself, so DownloadMan drops this listener when the bar leaves its
        // window. If the bar is null, nothing is detached automatically.
        return mDownloadBar;
    }

    public void onDownloadStart() {
        if (mDownloadBar != null) mDownloadBar.showProgress(0);
    }

    public void onDownloadProgress(long done, long total) {
        // Forwards raw byte counts, not a percentage. total is -1 when the server sent no length.
        if (mByteChangeListener != null) mByteChangeListener.onLastDownloadByteChange(done, total);
    }

    /**
     * The file argument is not used here; only the bar's state changes.
     */
    public void onDownloadFinish(File file) {
        if (mDownloadBar != null) mDownloadBar.showFinished();
    }

    /**
     * The failure message is not shown; the bar only switches to its failed state.
     */
    public void onDownloadFailed(String msg) {
        if (mDownloadBar != null) mDownloadBar.showFailed();
    }
}
