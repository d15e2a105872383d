/*
 * Keeps one downloader per URL in a static map; getInstance creates it on first use. start() runs
 * the HTTP download on its own thread and writes the file into the app's files directory. Start,
 * progress, finish and failure callbacks are posted to the main thread and sent to whichever
 * listener is current at that moment. After a successful download, the install screen is opened on
 * the main thread, and every later start() only re-announces the finish and opens it again. A
 * failed download can be retried with start(), which writes the file again from the beginning.
 */
package cn.privenex.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.ContextUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.RunnableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个地址一个下载：HTTP 下到应用的 files 目录，进度回到主线程的监听，完成后弹出安装
 */
public class DownloadMan {
    private static final String TAG = "DownloadMan";
    /**
     * Keyed by URL and guarded by the DownloadMan.class monitor, which is shared with
     * DownloadFileUtils. Entries are never removed, so each instance lives for the whole process.
     */
    static final Map<String, DownloadMan> sInstances = new HashMap<>();

    private final Context mContext;
    private final String mUrl;
    private final File mFile;
    /**
     * Every listener callback goes through this handler, so the listener is only ever called on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * These fields are written on the download thread and read on the main thread, so they are
     * volatile to make the writes visible.
     */
    private volatile ExDownloadProgressListener mListener;
    private volatile boolean mRunning = false;
    private volatile boolean mFinished = false;

    public static synchronized DownloadMan getInstance(Context context, String url) {
        DownloadMan dman = sInstances.get(url);
        if (dman == null) {
            // Stores the application context rather than the caller's, so a page Activity is not
            // held by this long-lived instance.
            dman = new DownloadMan(context.getApplicationContext(), url);
            sInstances.put(url, dman);
        }
        return dman;
    }

    private DownloadMan(Context context, String url) {
        mContext = context;
        mUrl = url;
        // The file name is the URL's hashCode in hex. For example, hash 255 gives dl_ff.apk, and a
        // negative hash such as -1 gives dl_ffffffff.apk.
        mFile = new File(context.getFilesDir(), "dl_" + Integer.toHexString(url.hashCode()) + ".apk");
    }

    public ExDownloadProgressListener getDownloadProgressListener() {
        return mListener;
    }

    /**
     * 监听属于一个页面：页面的视图离开窗口（页面关闭）时解除，下载不再持有它
     */
    public void setDownloadProgressListener(final ExDownloadProgressListener listener) {
        // Replaces any earlier listener, so only the most recently attached page receives
        // callbacks.
        mListener = listener;
        View page = listener == null ? null : listener.getPageView();
        if (page != null) {
            page.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // The identity check keeps a newer listener, set later by another page, from
                    // being cleared when an older page's view detaches.
                    if (mListener == listener) mListener = null;
                }
            });
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * 已在下载则忽略，已下完则告诉当前页面已完成并再次弹出安装
     */
    public synchronized void start() {
        // start is synchronized and checks mRunning, so two calls can never start two download
        // threads for the same URL.
        if (mRunning) return;
        if (mFinished) {
            if (mListener != null) mListener.onDownloadFinish(mFile);
            install();
            return;
        }
        // The flag is set before the thread starts, so a second start() that arrives right away
        // already sees the download as running.
        mRunning = true;
        new Thread(new RunnableFactory.SafeRunnable() {
            @Override
            public void Run() {
                download();
            }
        }, "DownloadMan").start();
    }

    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onDownloadStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 becomes an IOException, so it goes through the same
            // failure path as a network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + mUrl);
            }
            // getContentLength returns -1 when the server sends no length; total then stays
            // non-positive and the percent stays 0.
            final long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example: total 40960 and done 8192 gives 8192*100/40960 = 20. Progress is
                    // posted only when the whole percent changes, so a download of known size
                    // posts at most 101 times, while one of unknown size posts once, on its first
                    // chunk.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // The running byte count is copied into a final local because the posted
                        // Runnable runs later, after done has moved on.
                        final long current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) mListener.onDownloadProgress(current, total);
                            }
                        });
                    }
                }
            }
            // mFinished is set before mRunning is cleared, so any thread that sees mRunning false
            // also sees mFinished true, and start() re-announces the finish instead of downloading
            // again.
            mFinished = true;
            mRunning = false;
            LogMan.i(TAG, "downloaded " + mUrl + " to " + mFile);
            // Finish and install both run on the main thread, after all progress posts that were
            // queued earlier.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onDownloadFinish(mFile);
                    install();
                }
            });
        } catch (final Exception e) {
            // Clearing mRunning lets a later start() retry, and the FileOutputStream truncates the
            // partial file on that retry.
            mRunning = false;
            BugMan.asyncReportException(this, "exp_DownloadMan_download", mUrl, e);
            post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // listener never receives null.
                    if (mListener != null) mListener.onDownloadFailed(String.valueOf(e.getMessage()));
                }
            });
        } finally {
            // The connection is disconnected on every path, success or failure.
            if (conn != null) conn.disconnect();
        }
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    /**
     * Opens the system package viewer for the file. Failures such as no Activity to handle the
     * intent are reported to BugMan and not thrown.
     */
    private void install() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
            ContextUtils.startActivity(mContext, intent);
        } catch (Exception e) {
            BugMan.asyncReportException(this, "exp_DownloadMan_install", e);
        }
    }
}
