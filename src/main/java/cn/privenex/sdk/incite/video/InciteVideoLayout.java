/*
 * Full-screen page on a black background that plays the ad's video URL. It uses an available
 * third-party player from VideoManager and falls back to the built-in MPlayerView. A bottom
 * overlay shows the title, and subclasses can add to it. Completion from either player sends one
 * EVENT_REWARD broadcast tagged with the intent's request id. Back stops playback and finishes the
 * Activity.
 */
package cn.privenex.sdk.incite.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.player.MPlayerView;
import cn.privenex.sdk.player.TrdPlayerViewClient;
import cn.privenex.sdk.ui.json2view.view.utils.VideoManager;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.PixelUtils;

/**
 * 激励视频页：播放广告视频（优先用 VideoManager 的三方播放器，否则用内置播放器）并显示标题；
 * 视频播完发奖一次，返回键停止播放并关闭页面
 */
public class InciteVideoLayout extends FrameLayout implements ActivityBackListener {
    private static final String TAG = "InciteVideoLayout";
    /**
     * Taken from the intent's request_id, or 0 when there is none. Request ids start at 1, so a
     * reward tagged 0 matches no request.
     */
    private final int mRequestId;
    private AbsTrdPlayerProxyView mTrdPlayerView;
    private MPlayerView mPlayerView;
    /**
     * Guards the reward so it is sent at most once per page, even if a player reports completion
     * more than once.
     */
    private boolean mRewarded;
    /**
     * Left null when the constructor returns early; subclasses must check it before adding views.
     */
    protected LinearLayout mInfoLayout;

    public InciteVideoLayout(Activity activity, AdsObject adsObject, Intent intent) {
        super(activity);
        mRequestId = intent == null ? 0 : intent.getIntExtra("request_id", 0);
        setBackgroundColor(Color.BLACK);
        // Finishing returns right away, so no player or info layout is created.
        if (adsObject == null || adsObject.native_material == null) {
            LogMan.w(TAG, "no ad material, finish");
            activity.finish();
            return;
        }
        String url = adsObject.native_material.url;
        // A non-null result means a third-party player is used; otherwise the built-in player is
        // used.
        mTrdPlayerView = VideoManager.getInstance().getAvailablePlayerFromList(activity, url);
        if (mTrdPlayerView != null) {
            // The client is not kept in a field; completion reaches onVideoComplete only through
            // this onCompletePlayback override.
            new TrdPlayerViewClient(mTrdPlayerView, adsObject) {
                @Override
                public void onCompletePlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle data) {
                    super.onCompletePlayback(trdPlayerView, data);
                    onVideoComplete();
                }
            };
            mTrdPlayerView.setVideoPath(url);
            addView(mTrdPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Other players are paused before this one starts, so only one video plays.
            VideoManager.getInstance().pauseOthersPlayers(mTrdPlayerView);
            mTrdPlayerView.startPlayback();
        } else {
            mPlayerView = new MPlayerView(activity, adsObject);
            mPlayerView.setMPlayerViewEventListener(new MPlayerView.MPlayerViewEventListener() {
                @Override
                public void onDurationElapsed(MPlayerView which) {
                    onVideoComplete();
                }

                @Override
                public void onVideoStalled(MPlayerView mPlayerView) {
                }

                @Override
                public void onVideoBeginPlaying(MPlayerView mPlayerView) {
                }
            });
            mPlayerView.setVideoPath(url);
            addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            mPlayerView.start();
        }
        // Added after the player, so it is drawn on top at the bottom edge.
        mInfoLayout = new LinearLayout(activity);
        mInfoLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = PixelUtils.dp2px(activity, 16);
        mInfoLayout.setPadding(padding, padding, padding, padding);
        mInfoLayout.addView(newText(adsObject.getTitle(), 18));
        addView(mInfoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The size is in sp, and the text is white to stand out on the black background.
     */
    protected TextView newText(String text, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private void onVideoComplete() {
        if (mRewarded) {
            return;
        }
        mRewarded = true;
        LogMan.i(TAG, "video complete, reward request " + mRequestId);
        // The receiver registered by InciteVideoRequest matches this id against its own id before
        // it notifies the listener.
        InciteVideoRequest.sendBroadcast(InciteVideoRequest.EVENT_REWARD, mRequestId);
    }

    @Override
    public void onActivityBack(Activity activity) {
        // Only one of the two players exists, so whichever one was created is stopped before the
        // page closes.
        if (mTrdPlayerView != null) {
            mTrdPlayerView.stopPlayback();
        } else if (mPlayerView != null) {
            mPlayerView.stopPlayback();
        }
        activity.finish();
    }
}
