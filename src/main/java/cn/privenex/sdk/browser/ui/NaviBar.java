/*
 * Builds a horizontal bar of back, title and close TextViews in code, with the title taking the
 * remaining width. Back and close clicks go to listeners set by the owner. Quick title taps are
 * counted and, when enough arrive, the OnNaviGoToListener supplies extra entries and a diagnostic
 * dump is copied to the clipboard.
 */
package cn.privenex.sdk.browser.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privenex.sdk.utils.Diagnostic;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.PixelUtils;

import java.util.Map;

/**
 * 落地页顶部导航条：返回、标题、关闭
 */
public class NaviBar extends LinearLayout {
    // 2 秒内连点标题 5 次触发彩蛋
    private static final int EGG_TAPS = 5;
    private static final long EGG_WINDOW_MS = 2000;

    private final TextView mBack, mTitle, mClose;
    private OnNaviGoToListener mNaviGoToListener;
    private int mTaps;
    private long mFirstTapTime;

    public interface OnNaviGoToListener {
        void onNaviGoto(NaviBar which, String url);

        Map<String, String> onEasterEggTriggered(NaviBar which);
    }

    /**
     * @param style 0 为浅色底深色字，其余为深色底白字
     */
    public static NaviBar create(Context context, int style) {
        return new NaviBar(context, style);
    }

    private NaviBar(Context context, int style) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int textColor = style == 0 ? Color.BLACK : Color.WHITE;
        setBackgroundColor(style == 0 ? Color.WHITE : Color.BLACK);
        setMinimumHeight(PixelUtils.dp2px(context, 48));
        mBack = addText("\u8fd4\u56de", textColor, 0);
        mTitle = addText("", textColor, 1);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mClose = addText("\u5173\u95ed", textColor, 0);
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleTapped();
            }
        });
    }

    private TextView addText(String text, int color, float weight) {
        TextView tv = new TextView(getContext());
        int pad = PixelUtils.dp2px(getContext(), 12);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        // Weighted views get width 0 so that the weight alone sizes them. Only the title has
        // weight 1, so back and close keep their text width.
        addView(tv, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    private void onTitleTapped() {
        long now = SystemClock.uptimeMillis();
        // A window starts on the first tap, or when more than 2000 ms have passed since the
        // window's first tap. Taps at 0, 500, 1000, 1500 and 1900 ms reach 5, but a tap at 2100
        // instead of 1900 restarts the count at 1.
        if (mTaps == 0 || now - mFirstTapTime > EGG_WINDOW_MS) {
            mTaps = 0;
            mFirstTapTime = now;
        }
        // Without a listener, taps keep counting past 5 and nothing fires.
        if (++mTaps < EGG_TAPS || mNaviGoToListener == null) {
            return;
        }
        // Reset before calling out, so a sixth quick tap starts a new count instead of firing
        // again.
        mTaps = 0;
        Map<String, String> addon = mNaviGoToListener.onEasterEggTriggered(this);
        // The boolean result is only logged.
        boolean copied = Diagnostic.getInstance(getContext()).getAllAndCopyToClipBoard(addon);
        LogMan.i("NaviBar", "diagnostic copied to clipboard: " + copied);
    }

    public void setNaviBarTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnBackPressListener(OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    public void setOnForceClosePressListener(OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }

    public void setOnNaviGoToListener(OnNaviGoToListener listener) {
        mNaviGoToListener = listener;
    }
}
