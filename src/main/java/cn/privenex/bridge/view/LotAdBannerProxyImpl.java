/*
 * FrameLayout used as the banner container, with no behavior beyond the one-argument constructor.
 */
package cn.privenex.bridge.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 横幅广告的容器视图
 */
public class LotAdBannerProxyImpl extends FrameLayout {
    public LotAdBannerProxyImpl(Context context) {
        super(context);
    }
}
