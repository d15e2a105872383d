/*
 * Turns a download's byte count into a percentage on a DownloadBar2, skipping repeated counts so
 * the bar is only redrawn when the byte value moves.
 */
package cn.privenex.sdk.ui.download.dialog;

import cn.privenex.sdk.ui.json2view.view.view.overrideview.DownloadBar2;

public class DownloadDialog {
    /**
     * 已下载字节数变化时刷新下载条上的进度
     */
    public static class MLastDownloadByteChangeListener {
        private final DownloadBar2 mDownloadBar;
        /**
         * Starts at -1 so the first report, even one of 0 bytes, always reaches the bar.
         */
        private long mLastBytes = -1;

        public MLastDownloadByteChangeListener(DownloadBar2 downloadBar) {
            mDownloadBar = downloadBar;
        }

        public void onLastDownloadByteChange(long bytes, long total) {
            if (bytes == mLastBytes || mDownloadBar == null) return;
            mLastBytes = bytes;
            // A total of 0 or less shows 0% rather than dividing by zero. Example: 512 of 2048
            // bytes gives 512*100/2048 = 25.
            mDownloadBar.showProgress(total > 0 ? (int) (bytes * 100 / total) : 0);
        }
    }
}
