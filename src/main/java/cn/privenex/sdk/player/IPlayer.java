/*
 * Playback operations shared by players, plus access to the listening client.
 */
package cn.privenex.sdk.player;

/**
 * 播放器的公共操作
 */
public interface IPlayer {
    void seekTo(long msec);

    void stopPlayback();

    /**
     * 正在监听该播放器的client
     */
    TrdPlayerViewClient getNewTrdPlayerViewClient();
}
