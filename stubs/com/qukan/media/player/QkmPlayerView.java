/*
 * Stand-in for the outside video player SDK's view. It renders no frames (a black view);
 * playback is handed to android.media.MediaPlayer and its events are passed on as IQkmPlayer callbacks.
 */
package com.qukan.media.player;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.qukan.media.player.utils.IQkmPlayer;

public class QkmPlayerView extends View {
    private static final String TAG = "QkmPlayerView";
    private MediaPlayer mPlayer;
    private final QkmPlayData mPlayData = new QkmPlayData();
    private IQkmPlayer.OnInfoListener mInfoListener;
    private IQkmPlayer.OnErrorListener mErrorListener;
    private IQkmPlayer.OnRenderClickListener mClickListener;
    private boolean mLoop, mPrepared, mStartWhenPrepared, mRenderStarted, mMuted;
    private boolean mAutoAudioFocus = true;
    private int mVolume = 100, mLogLevel = Log.DEBUG;
    private long mStartPos;
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (mInfoListener != null) mInfoListener.onAudioFocusChanged(focusChange);
            if (mAutoAudioFocus && focusChange == AudioManager.AUDIOFOCUS_LOSS) QkmPause();
        }
    };

    public QkmPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) mClickListener.onRenderClick();
            }
        });
    }

    // 系统MediaPlayer自选解码器，无渲染时画面比例也无从设置
    public QkmPlayerView QkmEnableMediaCodec(boolean enable) {
        return this;
    }

    public QkmPlayerView QkmSetAspectRatio(int aspectRatio) {
        return this;
    }

    public QkmPlayerView QkmSetLoop(boolean loop) {
        mLoop = loop;
        if (mPlayer != null) mPlayer.setLooping(loop);
        return this;
    }

    public QkmPlayerView QkmSetLogLevel(int level) {
        mLogLevel = level;
        return this;
    }

    public QkmPlayerView QkmSetVolume(int volume) {
        mVolume = volume;
        applyVolume();
        return this;
    }

    public void QkmInitPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(mLoop);
        applyVolume();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mPlayData.duration = mp.getDuration();
                if (mInfoListener != null) mInfoListener.onPrepared();
                if (mStartPos > 0) mp.seekTo((int) mStartPos);
                if (mStartWhenPrepared) startNow();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                log("completion");
                if (mAutoAudioFocus) QkmReleaseAudioFocus();
                if (mInfoListener != null) {
                    mInfoListener.onCompletion(true, 0);
                    mInfoListener.onReportPlayData(getPlayDat());
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mInfoListener != null) mInfoListener.onSeekLoadComplete(mp.getCurrentPosition());
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mInfoListener != null) mInfoListener.onBufferingUpdate(percent);
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mInfoListener != null) mInfoListener.onVideoSizeChanged(width, height, 1, 1);
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mInfoListener == null) return false;
                mInfoListener.onInfo(what);
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mPlayData.bufferingCount++;
                    mInfoListener.onBufferingStart(mp.getCurrentPosition());
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mInfoListener.onBufferingEnd(mp.getCurrentPosition());
                }
                return true;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError(what);
                return true;
            }
        });
    }

    /**
     * 准备地址，从startPos开始；已准备好的同一地址直接跳转。bufferMs交由系统播放器决定
     */
    public void QkmPreload(String path, int bufferMs, long startPos) {
        if (mPlayer == null) return;
        mRenderStarted = false;
        if (mPrepared && path.equals(mPlayData.url)) {
            QkmSeekTo(startPos);
            return;
        }
        mPlayer.reset();
        mPrepared = false;
        mStartPos = startPos;
        mPlayData.url = path;
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            log("preload failed: " + e);
            onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void QkmStart() {
        if (mPrepared) startNow();
        else mStartWhenPrepared = true;
    }

    private void startNow() {
        mStartWhenPrepared = false;
        if (mAutoAudioFocus) QkmRequestAudioFocus();
        mPlayer.start();
        if (!mRenderStarted) {
            mRenderStarted = true;
            if (mInfoListener != null) mInfoListener.onRenderStart();
        }
    }

    public void QkmPause() {
        mStartWhenPrepared = false;
        if (QkmIsPlaying()) mPlayer.pause();
    }

    public void QkmResume() {
        if (mPlayer != null && !QkmIsPlaying()) QkmStart();
    }

    public void QkmReset() {
        if (mPlayer == null) return;
        mPlayer.reset();
        mPrepared = false;
        mStartWhenPrepared = false;
        if (mAutoAudioFocus) QkmReleaseAudioFocus();
    }

    public void QkmDestroy() {
        QkmReset();
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
    }

    public void QkmSeekTo(long msec) {
        if (!mPrepared) {
            mStartPos = msec;
            return;
        }
        if (mInfoListener != null) mInfoListener.onSeekStart((int) msec);
        mPlayer.seekTo((int) msec);
    }

    public long QkmGetDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public long QkmGetCurrentPos() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean QkmIsPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public void QkmSetAutoAudioFocus(boolean auto) {
        mAutoAudioFocus = auto;
    }

    public boolean QkmGetIsAutoAudioFocus() {
        return mAutoAudioFocus;
    }

    public void QkmRequestAudioFocus() {
        audioManager().requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void QkmReleaseAudioFocus() {
        audioManager().abandonAudioFocus(mFocusListener);
    }

    public void QkmMute() {
        mMuted = true;
        applyVolume();
    }

    public void QkmUnMute() {
        mMuted = false;
        applyVolume();
    }

    public QkmPlayData getPlayDat() {
        mPlayData.position = QkmGetCurrentPos();
        return mPlayData;
    }

    public String QkmGetSdkReport() {
        return getPlayDat().toString();
    }

    public void setOnErrorListener(IQkmPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnRenderClickListener(IQkmPlayer.OnRenderClickListener listener) {
        mClickListener = listener;
    }

    public void setOnInfoListener(IQkmPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    private void applyVolume() {
        mPlayData.volume = mMuted ? 0 : mVolume;
        if (mPlayer != null) mPlayer.setVolume(mPlayData.volume / 100f, mPlayData.volume / 100f);
    }

    private void onPlayError(int what) {
        log("error " + what);
        mPrepared = false;
        if (mErrorListener != null) mErrorListener.onError(what);
    }

    private AudioManager audioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void log(String msg) {
        if (mLogLevel <= Log.DEBUG) Log.d(TAG, msg);
    }
}
