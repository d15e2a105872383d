/*
 * A text button that shows the download state as a label plus a state color, and starts a download
 * when clicked. Every display change goes through showState, which records the state color so a
 * later color-mode change can redraw the current state. setAdsObject must come before
 * downLoadInit, because downLoadInit installs the click handler only when an ad is set. The page
 * type and style are read when the click happens, so setting them after downLoadInit still takes
 * effect.
 */
package cn.privenex.sdk.ui.json2view.view.view.overrideview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.ui.json2view.view.utils.VideoTraceReportHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载条：点击下载，显示进度与状态（各状态一种底色）
 */
public class DownloadBar2 extends TextView {
    private static final int COLOR_IDLE = 0xFF3296FA;
    private static final int COLOR_RUNNING = 0xFFFF8C00;
    private static final int COLOR_FINISHED = 0xFF22AA55;
    private static final int COLOR_FAILED = 0xFFE53935;

    private AdsObject mAdsObject;
    private String mPageType = "", mStyle = "";
    private int mTextColor = Color.WHITE;
    private boolean mHollow = false;
    /**
     * Remembers the last state color so setControlAndTextColor can re-render without knowing which
     * state is shown.
     */
    private int mStateColor = COLOR_IDLE;
    private OnClickListener mDownloadTrigger;

    public DownloadBar2(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Every new bar starts in the idle state with the idle color, before any ad or progress is
        // known.
        showState("\u7acb\u5373\u4e0b\u8f7d", COLOR_IDLE);
    }

    /**
     * @param hollow true 时不填底色，状态色用在文字上
     */
    public void setControlAndTextColor(String color, boolean hollow) {
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, and in
        // that case the hollow flag and display stay unchanged.
        mTextColor = Color.parseColor(color);
        mHollow = hollow;
        // Redraws the current label with the stored state color so the new text color or hollow
        // mode takes effect right away.
        showState(getText(), mStateColor);
    }

    public void setAdsObject(AdsObject adsObject) {
        mAdsObject = adsObject;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    public void setStyle(String style) {
        mStyle = style;
    }

    /**
     * 有广告时装上下载触发：点击上报并开始下载
     */
    public void downLoadInit() {
        // Without an ad nothing is installed, so getDownloadTrigger keeps returning null and
        // clicks do nothing here.
        if (mAdsObject == null) return;
        // Kept in a field as well as set on the view, so other code can call the same trigger
        // through getDownloadTrigger.
        mDownloadTrigger = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before doStartDownload is called, and the bar itself is
                // passed to doStartDownload.
                Map<String, String> h = new HashMap<>();
                h.put("op1", "REPORT_DOWNLOAD_BAR_CLICK");
                h.put("page_type", mPageType);
                h.put("style", mStyle);
                VideoTraceReportHelper.reportEvent(getContext(), mAdsObject, h);
                mAdsObject.doStartDownload(getContext().getApplicationContext(), DownloadBar2.this);
            }
        };
        setOnClickListener(mDownloadTrigger);
    }

    /**
     * Returns null until downLoadInit has run with an ad set.
     */
    public OnClickListener getDownloadTrigger() {
        return mDownloadTrigger;
    }

    public void showProgress(int percent) {
        showState("\u4e0b\u8f7d\u4e2d " + percent + "%", COLOR_RUNNING);
    }

    public void showFinished() {
        showState("\u7acb\u5373\u5b89\u88c5", COLOR_FINISHED);
    }

    public void showFailed() {
        showState("\u91cd\u65b0\u4e0b\u8f7d", COLOR_FAILED);
    }

    /**
     * In hollow mode the state color goes to the text and the background is transparent. Otherwise
     * the text uses mTextColor and the state color fills the background.
     */
    private void showState(CharSequence text, int stateColor) {
        mStateColor = stateColor;
        setText(text);
        setTextColor(mHollow ? stateColor : mTextColor);
        setBackgroundColor(mHollow ? Color.TRANSPARENT : stateColor);
    }
}
