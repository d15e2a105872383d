/*
 * Hook that lets a page handle Back with a reference to its host Activity.
 */
package cn.privenex.sdk.incite.video;

import android.app.Activity;

/**
 * 激励视频页面的返回键处理
 */
public interface ActivityBackListener {
    void onActivityBack(Activity activity);
}
