/*
 * Listens to a third-party player behind AbsTrdPlayerProxyView. Each constructor registers the new
 * client on the given player and keeps an id for log lines, which is the ad's search id when an
 * AdsObject is given. Of the playback events only completion, which sets the finish flag, and
 * error, which logs, have behaviour. TrdPlayerViewApiAdapter maps extension calls onto the proxy's
 * own methods: preload is composed from plain player calls, and the other two calls throw.
 */
package cn.privenex.sdk.player;

import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.exception.ThirdPartyNotSupportedException;
import cn.privenex.sdk.utils.LogMan;

/**
 * 三方播放器事件的监听者，创建时即设为该播放器的监听
 */
public class TrdPlayerViewClient implements AbsTrdPlayerProxyView.TrdPlayerViewEventListener {
    private static final String TAG = "TrdPlayerViewClient";
    private final String mId;
    private boolean mFinish;

    public TrdPlayerViewClient(@NonNull AbsTrdPlayerProxyView trdPlayerView) {
        // The cast selects the String overload; a null id shows up as "id=null" in the error log.
        this(trdPlayerView, (String) null);
    }

    public TrdPlayerViewClient(@NonNull AbsTrdPlayerProxyView trdPlayerView, AdsObject adsObject) {
        // A null ad gives a null id rather than failing.
        this(trdPlayerView, adsObject == null ? null : adsObject.getSearchID());
    }

    public TrdPlayerViewClient(@NonNull AbsTrdPlayerProxyView trdPlayerView, String id) {
        mId = id;
        // Registering in the constructor means the client listens as soon as it exists, with no
        // separate attach call.
        trdPlayerView.setTrdPlayerViewClient(this);
    }

    /**
     * Lets callers mark playback as finished without a completion event, or clear the flag again.
     */
    public void setFinish(boolean finish) {
        mFinish = finish;
    }

    public boolean isFinish() {
        return mFinish;
    }

    @Override
    public void onStartsPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
    }

    @Override
    public void onPausePlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
    }

    @Override
    public void onStopPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
    }

    @Override
    public void onCompletePlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
        // Stays true until setFinish(false) is called.
        mFinish = true;
    }

    @Override
    public void onErrorPlayback(AbsTrdPlayerProxyView trdPlayerView, String errorMsg, Bundle data) {
        LogMan.e(TAG, "play error " + errorMsg + ", id=" + mId);
    }

    @Override
    public void onMediaRenderingStart(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
    }

    @Override
    public void onMediaRenderingStop(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
    }

    @Override
    public void onPlaybackStepping(AbsTrdPlayerProxyView trdPlayerView, long msec, long total, Bundle data) {
    }

    /**
     * 把扩展接口映射到播放器已有的能力上，播放器不支持的抛出ThirdPartyNotSupportedException
     */
    public static class TrdPlayerViewApiAdapter {
        private final AbsTrdPlayerProxyView mPlayer;

        public TrdPlayerViewApiAdapter(AbsTrdPlayerProxyView player) {
            mPlayer = player;
        }

        public void qkmSetExtraInfoSearchId(String adslotId, String searchId) throws ThirdPartyNotSupportedException {
            // This call and qkmEnableCache throw on every call, so callers must catch
            // ThirdPartyNotSupportedException and fall back.
            throw new ThirdPartyNotSupportedException("qkmSetExtraInfoSearchId");
        }

        public void qkmEnableCache(boolean enable) throws ThirdPartyNotSupportedException {
            throw new ThirdPartyNotSupportedException("qkmEnableCache");
        }

        /**
         * 播放器在startPlayback时加载地址，随即暂停，只加载不播放，加载好后从startPos开始
         */
        public void qkmPreload(String url, long startPos) {
            mPlayer.setVideoPath(url);
            mPlayer.startPlayback();
            mPlayer.pause();
            mPlayer.seekTo(startPos);
        }
    }
}
