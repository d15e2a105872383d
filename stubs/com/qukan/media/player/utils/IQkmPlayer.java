/*
 * Stand-in for the outside video player SDK's listener types (only the members the SDK uses).
 */
package com.qukan.media.player.utils;

import com.qukan.media.player.QkmPlayData;

public interface IQkmPlayer {
    class AspectRatio {
        public static final int AR_ASPECT_FILL_PARENT = 1;
    }

    interface OnErrorListener {
        void onError(int what);
    }

    interface OnRenderClickListener {
        void onRenderClick();
    }

    interface OnInfoListener {
        void onInfo(int what);

        void onSeekStart(int msec);

        void onSeekLoadComplete(int msec);

        void onBufferingUpdate(int percent);

        void onBufferingStart(int msec);

        void onBufferingEnd(int msec);

        void onPrepared();

        void onCompletion(boolean finish, int currentType);

        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

        void onReportPlayData(QkmPlayData playData);

        void onReplay(boolean replay);

        void onAudioFocusChanged(int focusChange);

        void onRenderStart();
    }
}
