/*
 * Builds, in code, a dimmed overlay for the end of a video: the ad title above a replay button,
 * stacked and centred vertically. Button clicks go to the ReplayClickListener if one is set, and
 * show() makes the view visible and raises it above its siblings. The from string is used only in
 * the log line.
 */
package cn.privenex.sdk.player.endview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.utils.LogMan;

/**
 * 视频播放结束后盖在视频上的结束页：广告标题和重播按钮
 */
public class VideoEndView extends LinearLayout {
    private final String mFrom;
    private ReplayClickListener mReplayListener;

    public VideoEndView(Context context, AdsObject adsObject, String from) {
        super(context);
        mFrom = from;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // ARGB colour with alpha 0xCC, so the video behind stays faintly visible.
        setBackgroundColor(0xCC000000);
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setGravity(Gravity.CENTER);
        // Without an ad the title stays empty.
        if (adsObject != null) title.setText(adsObject.getTitle());
        addView(title);
        Button replay = new Button(context);
        replay.setText("\u91cd\u64ad");
        replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before a listener is set does nothing.
                if (mReplayListener != null) mReplayListener.replay();
            }
        });
        addView(replay);
    }

    public void show() {
        LogMan.i("VideoEndView", "show in " + mFrom);
        setVisibility(VISIBLE);
        // Reorders the view within its parent, so it is drawn over a video view that was added
        // earlier.
        bringToFront();
    }

    public void setReplayListener(ReplayClickListener listener) {
        mReplayListener = listener;
    }

    public interface ReplayClickListener {
        void replay();
    }
}
