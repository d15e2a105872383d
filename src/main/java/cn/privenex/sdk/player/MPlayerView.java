/*
 * Wraps the system VideoView for ad playback, adding progress reporting, event callbacks and a
 * splash callback. start, pause and stopPlayback first call VideoView and then notify
 * SplashImageCallback, with mPaused deciding whether a start counts as a resume. While playing,
 * mProgressTask reposts itself every second and reports the elapsed whole seconds to the
 * AdsObject; completion, error and stop remove it. Both callbacks are optional and checked for
 * null before each use.
 */
package cn.privenex.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.VideoView;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.LogMan;

/**
 * SDK内置播放器，基于系统VideoView
 */
public class MPlayerView extends VideoView {
    private final AdsObject mAdsObject;
    private MPlayerViewEventListener mListener;
    private SplashImageCallback mSplashCallback;
    /**
     * Set by pause and cleared by start and stopPlayback: start, pause, start gives onStart,
     * onPause, onResume, while start, stop, start gives onStart, onStop, onStart.
     */
    private boolean mPaused;

    // 播放中每秒按进度上报
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own once playback stops; the next start posts it again.
            if (!isPlaying()) {
                return;
            }
            try {
                if (mAdsObject != null) {
                    // Integer division turns milliseconds into whole seconds, so a position of
                    // 2500 ms reports second 2.
                    mAdsObject.onScaleShowedReportURL(getCurrentPosition() / 1000);
                }
            } catch (Exception e) {
                // A reporting failure is logged and the loop still reposts itself below.
                BugMan.asyncReportException(MPlayerView.this, "exp_MPlayerView_progress", e);
            }
            postDelayed(this, 1000);
        }
    };

    public MPlayerView(Context context, AdsObject adsObject) {
        super(context);
        mAdsObject = adsObject;
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops progress reports first, then tells the splash callback and finally the
                // listener that the video ran to its end.
                removeCallbacks(mProgressTask);
                if (mSplashCallback != null) mSplashCallback.onFinish();
                if (mListener != null) mListener.onDurationElapsed(MPlayerView.this);
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only the start of buffering counts as a stall; returning false leaves all info
                // events to VideoView's own handling.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mListener != null) {
                    mListener.onVideoStalled(MPlayerView.this);
                }
                return false;
            }
        });
        // 自行处理错误，不弹系统对话框
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogMan.e("MPlayerView", "play error " + what + "," + extra);
                // An error stops the progress loop and is reported to the listener as a stall,
                // since the listener has no separate error callback.
                removeCallbacks(mProgressTask);
                if (mListener != null) mListener.onVideoStalled(MPlayerView.this);
                return true;
            }
        });
    }

    @Override
    public void start() {
        super.start();
        if (mSplashCallback != null) {
            if (mPaused) mSplashCallback.onResume();
            else mSplashCallback.onStart();
        }
        mPaused = false;
        if (mListener != null) mListener.onVideoBeginPlaying(this);
        // Removing before posting keeps repeated start calls from running two loops that would
        // report twice per second.
        removeCallbacks(mProgressTask);
        post(mProgressTask);
    }

    @Override
    public void pause() {
        super.pause();
        mPaused = true;
        if (mSplashCallback != null) mSplashCallback.onPause();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        mPaused = false;
        removeCallbacks(mProgressTask);
        if (mSplashCallback != null) mSplashCallback.onStop();
    }

    /**
     * 重新播放，mode为1时从头开始
     */
    public void reanimate(int mode) {
        // Mode 1 rewinds to the start; any other value resumes at the current position. Both go
        // through the overridden start, so callbacks and the progress loop run as on the first
        // start.
        if (mode == 1) {
            seekTo(0);
        }
        start();
    }

    public void abandonAudioFocus() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.abandonAudioFocus(null);
        }
    }

    public void setSplashImage(SplashImageCallback callback) {
        mSplashCallback = callback;
    }

    public void setMPlayerViewEventListener(MPlayerViewEventListener listener) {
        mListener = listener;
    }

    public void removeMPlayerViewEventListener() {
        // After removal, completion, stall and begin-playing events are dropped.
        mListener = null;
    }

    public interface MPlayerViewEventListener {
        void onDurationElapsed(MPlayerView which);

        void onVideoStalled(MPlayerView which);

        void onVideoBeginPlaying(MPlayerView which);
    }

    public interface SplashImageCallback {
        void onStart();

        void onPause();

        void onResume();

        void onStop();

        void onFinish();
    }
}
