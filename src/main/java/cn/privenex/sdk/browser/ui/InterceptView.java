/*
 * A single flag, changeable at any time, decides whether children see touches at all.
 */
package cn.privenex.sdk.browser.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 包住播放器的容器：开启 override click 时拦下所有触摸，播放器收不到点击
 */
public class InterceptView extends FrameLayout {
    private boolean mIsOverrideClick = false;

    public InterceptView(Context context) {
        super(context);
    }

    public void setIsOverrideClick(boolean isOverrideClick) {
        mIsOverrideClick = isOverrideClick;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends every later touch in the gesture to this view's onTouchEvent instead
        // of to the children.
        return mIsOverrideClick || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches while the flag is on, so they don't pass up to the parent either;
        // otherwise normal FrameLayout handling applies.
        return mIsOverrideClick || super.onTouchEvent(event);
    }
}
