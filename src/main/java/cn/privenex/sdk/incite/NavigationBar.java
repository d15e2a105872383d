/*
 * Horizontal bar with one text back button that finishes the host Activity when clicked.
 */
package cn.privenex.sdk.incite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privenex.sdk.utils.PixelUtils;

/**
 * 激励页面顶部导航栏，只有一个返回按钮，点击关闭页面
 */
public class NavigationBar extends LinearLayout {

    public NavigationBar(final Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(context);
        back.setText("< 返回");
        back.setTextColor(Color.BLACK);
        // 12dp of padding on every side, converted to pixels for the current density, enlarges the
        // touch area.
        int padding = PixelUtils.dp2px(context, 12);
        back.setPadding(padding, padding, padding, padding);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When built with a non-Activity context the click does nothing, since there is no
                // page to finish.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        addView(back);
    }
}
