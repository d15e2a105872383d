/*
 * Abstract FrameLayout that puts a third-party video player behind IPlayer. Subclasses supply all
 * playback control; this base only keeps the TrdPlayerViewClient. Each constructor calls init.
 * setTrdPlayerViewClient registers the client as the stored client and as the playback event
 * listener, so player events reach it through TrdPlayerViewEventListener.
 */
package cn.privenex.bridge.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.privenex.sdk.player.IPlayer;
import cn.privenex.sdk.player.TrdPlayerViewClient;

/**
 * 三方播放器的代理View，具体实现见LotAdVideoView
 */
public abstract class AbsTrdPlayerProxyView extends FrameLayout implements IPlayer {
    private TrdPlayerViewClient mClient;

    public AbsTrdPlayerProxyView(@NonNull Context context) {
        super(context);
        // init runs inside the base constructor, before any subclass field initializers execute,
        // so a subclass must not rely on its own initialized fields inside init.
        init(context);
    }

    public AbsTrdPlayerProxyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsTrdPlayerProxyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected abstract void init(@NonNull Context context);

    public abstract void startPlayback();

    public abstract void setVolume(int volume);

    public abstract void recycle();

    public abstract void setVideoPath(String path);

    public abstract void setTrdPlayerViewEventListener(TrdPlayerViewEventListener listener);

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract boolean toggleProgressController(boolean isShow);

    public abstract Object evaluateCommand(String command, Object... args);

    /**
     * client成为本播放器的事件监听者
     */
    public void setTrdPlayerViewClient(TrdPlayerViewClient client) {
        // getNewTrdPlayerViewClient returns this field, and it stays null until this method is
        // called.
        mClient = client;
        // The client is also given to the subclass as its event listener. A later
        // setTrdPlayerViewEventListener call with another listener stops events reaching this
        // client, while getNewTrdPlayerViewClient still returns it.
        setTrdPlayerViewEventListener(client);
    }

    @Override
    public TrdPlayerViewClient getNewTrdPlayerViewClient() {
        return mClient;
    }

    /**
     * Every event carries the view that raised it and an extra Bundle. onPlaybackStepping also
     * carries the position in msec and the total.
     */
    public interface TrdPlayerViewEventListener {
        void onStartsPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data);

        void onPausePlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data);

        void onStopPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data);

        void onCompletePlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data);

        void onErrorPlayback(AbsTrdPlayerProxyView trdPlayerView, String errorMsg, Bundle data);

        void onMediaRenderingStart(AbsTrdPlayerProxyView trdPlayerView, Bundle data);

        void onMediaRenderingStop(AbsTrdPlayerProxyView trdPlayerView, Bundle data);

        void onPlaybackStepping(AbsTrdPlayerProxyView trdPlayerView, long msec, long total, Bundle data);
    }
}
