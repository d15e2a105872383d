/*
 * Loads one image per call: with() makes a builder, url() stores the address, and into() downloads
 * and decodes it on a shared background pool. The bitmap is then posted to the main thread and set
 * on the view. Download or decode failures are reported to BugMan, and the view is left unchanged.
 */
package cn.privenex.sdk.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.RunnableFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载图片，回到主线程设给 ImageView
 */
public class ImageLoaderHelper {
    /**
     * Shared by all builders, so at most two downloads run at once and further loads wait in the
     * queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private String mUrl;

    /**
     * Each call makes a fresh builder, so the URL set on one load is never shared with another.
     */
    public static ImageLoaderHelper with() {
        return new ImageLoaderHelper();
    }

    public ImageLoaderHelper url(String url) {
        mUrl = url;
        return this;
    }

    public void into(final ImageView view) {
        // A null view or an empty or null URL makes the call a silent no-op.
        if (view == null || TextUtils.isEmpty(mUrl)) return;
        // The URL is copied into a final local so that a later url() call on the same builder
        // cannot change a load already in flight.
        final String url = mUrl;
        sExecutor.execute(new RunnableFactory.SafeRunnable() {
            @Override
            public void Run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    BugMan.asyncReportException(ImageLoaderHelper.class, "exp_ImageLoaderHelper_into", url, e);
                    return;
                }
                // decodeStream returns null when the bytes are not a decodable image, and then
                // nothing is set on the view.
                if (bitmap == null) return;
                // Views may only be touched on the main thread, so the result is handed over
                // through a main-looper Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
