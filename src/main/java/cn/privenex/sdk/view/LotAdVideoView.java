/*
 * Wraps a QkmPlayerView inside the proxy view, turning the abstract player calls (start, stop,
 * seek, volume, pause, string commands) into Qkm calls and passing the player's callbacks on to a
 * TrdPlayerViewEventListener. init builds, configures and attaches the player. setVideoPath must
 * come before startPlayback, which preloads the stored path from the saved position. stopPlayback
 * records the position and resets the player, so a later startPlayback continues from there. After
 * recycle destroys the player and clears the field, the null checks skip every player call, and
 * getters return 0, false or null.
 */
package cn.privenex.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.common.CoreConstant;

import com.qukan.media.player.QkmPlayData;
import com.qukan.media.player.QkmPlayerView;
import com.qukan.media.player.utils.IQkmPlayer;

/**
 * Implementation class for third-party video player.
 */
public class LotAdVideoView extends AbsTrdPlayerProxyView {
    /**
     * Position saved by stopPlayback and passed to QkmPreload on the next startPlayback. A stop
     * followed by a start therefore continues where playback left off, while the initial 0 makes
     * the first start play from the beginning.
     */
    private long mCurrentLocation = 0;
    /**
     * Null until init runs and again after recycle, which is why every method checks it before
     * calling into the player.
     */
    QkmPlayerView qkmPlayerView;
    LinearLayout mLlBottomContainer;
    SeekBar mSeekBar;
    TrdPlayerViewEventListener trdPlayerViewEventListener;
    /**
     * Command keys that evaluateCommand matches by equals; callers pass these exact strings.
     */
    public static final String QKM_SET_AUTO_AUDIO_FOCUS = "QKM_SET_AUTO_AUDIO_FOCUS";
    public static final String QKM_GET_IS_AUTO_AUDIO_FOCUS = "QKM_GET_IS_AUTO_AUDIO_FOCUS";
    public static final String QKM_REQUEST_AUDIO_FOCUS = "QKM_REQUEST_AUDIO_FOCUS";
    public static final String QKM_RELEASE_AUDIO_FOCUS = "QKM_RELEASE_AUDIO_FOCUS";
    public static final String QKM_MUTE = "QKM_MUTE";
    public static final String QKM_UNMUTE = "QKM_UNMUTE";
    public static final String QkmSetVerion = "QkmSetVerion";

    public static final String QKM_GET_PLAY_DATA = "QKM_GET_PLAY_DATA";

    public static final String QKM_GET_SDK_REPORT = "QKM_GET_SDK_REPORT";
    private String mPath;

    /**
     * Player duration cast to int. It is refreshed on prepare and on render start and used as the
     * seek bar maximum.
     */
    private int mVideoDuration;

    private boolean mIsTracking;

    public static String TAG = "LotAdVideoView";


    public LotAdVideoView(@NonNull Context context) {
        super(context);
    }

    public LotAdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LotAdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * All player setup is done by initVideoView; the constructors only call super.
     */
    protected void init(@NonNull Context context) {
        initVideoView(context);
    }

    private void initVideoView(@NonNull Context context) {
        qkmPlayerView = new QkmPlayerView(context);
        // Sets each option (no MediaCodec, fill-parent aspect, no looping, a log level chosen by
        // CoreConstant.UNSTABLE_VERSION, volume 50) and ends the chain with QkmInitPlayer, so
        // initialisation runs after every option is set.
        qkmPlayerView.QkmEnableMediaCodec(false)
                .QkmSetAspectRatio(IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT)
                .QkmSetLoop(false)
                .QkmSetLogLevel(!CoreConstant.UNSTABLE_VERSION ? 88 : 3)
                .QkmSetVolume(50)
                .QkmInitPlayer();

        qkmPlayerView.setOnErrorListener(new IQkmPlayer.OnErrorListener() {
            @Override
            public void onError(int what) {
                // Callbacks can arrive before any listener is set, so each forwarding call is
                // guarded.
                if (trdPlayerViewEventListener != null) {
                    // The integer error code is passed as a string built by concatenation, e.g.
                    // what = -10 becomes "-10", together with an empty Bundle.
                    trdPlayerViewEventListener.onErrorPlayback(LotAdVideoView.this, ""+what, new Bundle());
                }
            }
        });
        qkmPlayerView.setOnRenderClickListener(new IQkmPlayer.OnRenderClickListener() {
            @Override
            public void onRenderClick() {

            }
        });
        qkmPlayerView.setOnInfoListener(new IQkmPlayer.OnInfoListener() {
            @Override
            public void onInfo(int what) {
                Log.d(TAG, "onInfo: " + what);
            }

            @Override
            public void onSeekStart(int msec) {
                Log.d(TAG, "onSeekStart: " + msec);
                cancelProgressDis();
            }

            @Override
            public void onSeekLoadComplete(int msec) {
                setBackgroundProgress();
                Log.d(TAG, "onSeekLoadComplete: " + msec);
            }

            @Override
            public void onBufferingUpdate(int percent) {
                Log.d(TAG, "onBufferingUpdate: " + percent);
                // The seek bar is optional; buffering updates only touch it when it is present.
                if (mSeekBar != null) {
                    // The buffered percent is passed through unchanged as the secondary progress.
                    mSeekBar.setSecondaryProgress(percent);
                }
            }

            @Override
            public void onBufferingStart(int msec) {
                Log.d(TAG, "onBufferingStart: " + msec);
            }

            @Override
            public void onBufferingEnd(int msec) {
                Log.d(TAG, "onBufferingEnd: " + msec);
            }

            @Override
            public void onPrepared() {
                Log.d(TAG, "onPrepared: ");
                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onMediaRenderingStop(LotAdVideoView.this, new Bundle());
                }
                // Reads the duration once the player is prepared. The int cast truncates any value
                // above Integer.MAX_VALUE.
                mVideoDuration = (int) qkmPlayerView.QkmGetDuration();
                if (mSeekBar != null) {
                    mSeekBar.setMax(mVideoDuration);
                }

            }

            @Override
            public void onCompletion(boolean finish, int currentType) {
                Log.d(TAG, "onCompletion: " + finish + "," + currentType);
                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onCompletePlayback(LotAdVideoView.this, new Bundle());
                }
                // Playback has ended, so progress updates are cancelled before the bar is filled.
                cancelProgressDis();
                if (mSeekBar != null) {
                    // Pins progress to the maximum so the bar shows full at completion, whatever
                    // the last reported position was.
                    mSeekBar.setProgress(mSeekBar.getMax());
                }
            }

            @Override
            public void onVideoSizeChanged(int i, int i1, int i2, int i3) {
                Log.d(TAG, "onVideoSizeChanged: height=" + i + ",height=" + i1 + ",i2=" + i2 + ",i3=" + i3);
            }

            @Override
            public void onReportPlayData(QkmPlayData qkmPlayData) {
                Log.d(TAG, "onReportPlayData: " + qkmPlayData.toString());
            }

            @Override
            public void onReplay(boolean replay) {
                Log.d(TAG, "onReplay: " + replay);
            }

            @Override
            public void onAudioFocusChanged(int i) {

            }

            @Override
            public void onRenderStart() {
                Log.d(TAG, "onRenderStart: ");
                if (trdPlayerViewEventListener != null) {
                    trdPlayerViewEventListener.onMediaRenderingStart(LotAdVideoView.this, new Bundle());
                }
                // The duration and seek bar maximum are read again at render start, overwriting
                // the values taken in onPrepared.
                mVideoDuration = (int) qkmPlayerView.QkmGetDuration();
                if (mSeekBar != null) {
                    mSeekBar.setMax(mVideoDuration);
                    setBackgroundProgress();
                }
            }
        });

        // The player fills this view in both directions. setFocusable(false) stops the player view
        // from taking focus.
        addView(qkmPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        qkmPlayerView.setFocusable(false);
    }

    @Override
    public void startPlayback() {
        // With a null or empty path, nothing is preloaded or started, but listeners are still told
        // playback started.
        if (qkmPlayerView != null){
            if (!TextUtils.isEmpty(mPath)){
                // Preloads from mCurrentLocation, so after stopPlayback this resumes at the saved
                // position rather than at 0.
                qkmPlayerView.QkmPreload(mPath, 200, mCurrentLocation);
                qkmPlayerView.QkmStart();
            }
        }
        if (trdPlayerViewEventListener != null) {
            trdPlayerViewEventListener.onStartsPlayback(LotAdVideoView.this, new Bundle());
        }
    }

    @Override
    public void stopPlayback() {
        try {
            if (qkmPlayerView != null) {
                // The position is captured before QkmReset so the next startPlayback can preload
                // from it.
                mCurrentLocation = qkmPlayerView.QkmGetCurrentPos();
                qkmPlayerView.QkmReset();
            }
            if (trdPlayerViewEventListener != null) {
                trdPlayerViewEventListener.onStopPlayback(LotAdVideoView.this, new Bundle());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVolume(int volume) {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmSetVolume(volume);
        }
    }

    @Override
    public void seekTo(long x) {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmSeekTo(x);
        }
    }

    @Override
    public void recycle() {
        // Destroys the native player and drops the reference; later calls see null and do nothing.
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmDestroy();
            qkmPlayerView = null;
        }
    }

    @Override
    public void setVideoPath(String path) {
        mPath = path;
    }

    @Override
    public void setTrdPlayerViewEventListener(TrdPlayerViewEventListener listener) {
        // A null listener is ignored, so the previous listener stays in place and cannot be
        // cleared through this method.
        if (listener != null) {
            this.trdPlayerViewEventListener = listener;
        }
    }

    @Override
    public void pause() {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmPause();
        }
    }

    public void resume() {
        if (qkmPlayerView != null) {
            qkmPlayerView.QkmResume();
        }
    }

    @Override
    public boolean isPlaying() {
        // Returns false once the player has been recycled.
        return qkmPlayerView != null && qkmPlayerView.QkmIsPlaying();
    }

    public long getDuration() {
        // Returns 0 when there is no player, e.g. after recycle.
        return qkmPlayerView != null ? qkmPlayerView.QkmGetDuration() : 0L;
    }

    @Override
    public long getCurrentPosition() {
        return qkmPlayerView != null ? qkmPlayerView.QkmGetCurrentPos() : 0L;
    }


    @Override
    public boolean toggleProgressController(boolean isShow) {
        // Shows or hides the bottom container when it exists. The method reports true either way.
        if (mLlBottomContainer != null){
            if (isShow){
                mLlBottomContainer.setVisibility(VISIBLE);
            }else{
                mLlBottomContainer.setVisibility(GONE);
            }
        }
        return true;
    }

    @Override
    public Object evaluateCommand(String command, Object... args) {
        // Null or empty commands, unknown commands and all commands with no result return null.
        // Only the get commands return the player's value.
        if (TextUtils.isEmpty(command)) {
            return null;
        } else if (QKM_SET_AUTO_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                if (args != null && args.length > 0) {
                    // Only a Boolean first argument is applied. For example,
                    // evaluateCommand(QKM_SET_AUTO_AUDIO_FOCUS, true) sets the flag, while passing
                    // "true" logs an error and changes nothing.
                    if (args[0] != null && args[0] instanceof Boolean) {
                        qkmPlayerView.QkmSetAutoAudioFocus((Boolean) args[0]);
                    } else {
                        Log.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the first bit of the array is not boolean");
                    }
                } else {
                    // Also reached for an empty array, not only for null.
                    Log.e(TAG, "QKM_SET_AUTO_AUDIO_FOCUS  error,the array is null");
                }
            }
        } else if (QKM_GET_IS_AUTO_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                // Returns the player's current auto-audio-focus setting, or null after recycle.
                return qkmPlayerView.QkmGetIsAutoAudioFocus();
            }
        } else if (QKM_REQUEST_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmRequestAudioFocus();
            }
        } else if (QKM_RELEASE_AUDIO_FOCUS.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmReleaseAudioFocus();
            }
        } else if (QKM_MUTE.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmMute();
            }
        } else if (QKM_UNMUTE.equals(command)) {
            if (qkmPlayerView != null) {
                qkmPlayerView.QkmUnMute();
            }
        }else if (QKM_GET_PLAY_DATA.equals(command)) {
            if (qkmPlayerView != null) {
                // Returns the player's collected play data object, or null when recycled.
                return qkmPlayerView.getPlayDat();
            }
        }else if (QKM_GET_SDK_REPORT.equals(command)) {
            if (qkmPlayerView != null) {
                return qkmPlayerView.QkmGetSdkReport();
            }
        }
        return null;
    }

    private void setBackgroundProgress() {
        if (mSeekBar != null) {
            cancelProgressDis();

        }
    }

    private void cancelProgressDis() {
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        // Also cancels progress display whenever the drawing cache is destroyed.
        cancelProgressDis();
    }

}
