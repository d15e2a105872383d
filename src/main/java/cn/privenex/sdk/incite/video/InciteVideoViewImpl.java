/*
 * Shows a rewarded ad for a slot that was not fetched in advance. loadData posts the slot request
 * to CoreConstant.AD_HOST + "/ad" on a background thread, then hands the parsed AdsObject to
 * onAdLoaded on the main thread. onAdLoaded does one of three things: it closes the page, passes a
 * playable-game ad (interaction type 3) to the listener, or builds an InciteVideoLayout that fills
 * this view. Back presses go to that layout once it exists; before then they close the page.
 */
package cn.privenex.sdk.incite.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.privenex.sdk.bean.request.SlotAdRequest;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.incite.game.IInciteGameLoadListener;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.JSONPaser;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.RunnableFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 未预请求的激励视频：按广告位向广告服务（CoreConstant.AD_HOST）请求广告；
 * 视频广告在本 View 中播放，试玩游戏交给 listener，无广告或请求失败则关闭页面
 */
public class InciteVideoViewImpl extends FrameLayout implements ActivityBackListener {
    private static final String TAG = "InciteVideoViewImpl";
    private final Activity mActivity;
    private InciteVideoLayout mVideoLayout;

    public InciteVideoViewImpl(Activity activity) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Returns this view itself, so the host can route back presses to onActivityBack.
     */
    public ActivityBackListener getBackListener() {
        return this;
    }

    @Override
    public void onActivityBack(Activity activity) {
        // While the ad is still loading, or after a game ad went to the listener, no layout
        // exists, so back simply closes the page.
        if (mVideoLayout != null) {
            mVideoLayout.onActivityBack(activity);
        } else {
            activity.finish();
        }
    }

    public void loadData(String adslotId, final Intent intent, final IInciteGameLoadListener listener) {
        // With no host configured, the page closes at once and no thread is started.
        if (TextUtils.isEmpty(CoreConstant.AD_HOST)) {
            LogMan.w(TAG, "AD_HOST not configured, no ad for " + adslotId);
            mActivity.finish();
            return;
        }
        // The request object is built on the calling thread from the intent's extras; only the
        // network call runs off it.
        final SlotAdRequest request = new SlotAdRequest(mActivity, adslotId, intent.getExtras());
        new Thread(new RunnableFactory.SafeRunnable() {
            @Override
            public void Run() {
                final AdsObject adsObject = requestAd(request);
                // The result is posted to the main looper because onAdLoaded adds views; a null
                // result is posted too, so that the page still closes.
                new Handler(Looper.getMainLooper()).post(new RunnableFactory.SafeRunnable() {
                    @Override
                    public void Run() {
                        onAdLoaded(adsObject, intent, listener);
                    }
                });
            }
        }).start();
    }

    private AdsObject requestAd(SlotAdRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CoreConstant.AD_HOST + "/ad").openConnection();
            // Connect and read each time out after 5000 ms, so a stalled server ends in the catch
            // block and yields null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(request.marshal().toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 yields null, which onAdLoaded treats as no ad.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogMan.w(TAG, "ad request failed: " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole body in 4096-byte chunks until read returns -1, then parses it as
            // UTF-8 JSON.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return JSONPaser.parseObject(body.toString("UTF-8"), AdsObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            BugMan.asyncReportException(this, "exp_InciteVideoViewImpl_requestAd", e.getMessage(), e);
            return null;
        } finally {
            // Runs on success, error and early return alike, so the connection is released on each
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void onAdLoaded(AdsObject adsObject, Intent intent, IInciteGameLoadListener listener) {
        // The response can arrive after the user has left; returning here avoids finishing or
        // adding views to a closing activity.
        if (mActivity.isFinishing()) {
            return;
        }
        if (adsObject == null || adsObject.native_material == null) {
            LogMan.i(TAG, "no ad, finish");
            mActivity.finish();
        } else if (adsObject.native_material.getInteractionType() == 3) {
            listener.showInciteGameAd(adsObject);
        } else {
            // mVideoLayout is assigned before addView, so back presses reach the layout from now
            // on.
            mVideoLayout = new InciteVideoLayout(mActivity, adsObject, intent);
            addView(mVideoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
