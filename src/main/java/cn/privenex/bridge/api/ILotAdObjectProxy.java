/*
 * Contract for showing an SDK ad inside a host: bind it into a host container or play it as a
 * reward video, with nested callbacks for click, exposure, failure and generic state events.
 */
package cn.privenex.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 交给宿主的广告对象
 */
public interface ILotAdObjectProxy {
    /** 绑定广告视图，曝光与点击回调给 listener；返回绑定的视图，不能处理时为 null */
    ViewGroup bindView(ViewGroup container, ADEventListener listener);

    void showRewardVideo(Activity activity);

    /** 绑定后也可设置，之后的状态事件都会送达 */
    void setAdStateListener(ADStateListener listener);

    interface ADEventListener {
        void onAdClick();

        void onADExposed();

        void onAdFailed(String errMsg);
    }

    interface ADStateListener {
        void onAdEvent(int type, Bundle bundle);
    }

    interface SplashEventListener {
    }
}
