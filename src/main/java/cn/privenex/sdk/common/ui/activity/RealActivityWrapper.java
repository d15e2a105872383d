/*
 * Base for pages hosted inside another Activity. Each hook is a no-op by default, so a subclass
 * overrides only the callbacks it needs, and it reaches the host through the shared mActivity.
 */
package cn.privenex.sdk.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import cn.privenex.sdk.bean.response.AdsObject;

/**
 * 托管在激励页面中的页面，宿主 Activity 的按键与生命周期经 InciteADActivityDelegate 转给它
 */
public abstract class RealActivityWrapper {
    /**
     * The host Activity. Subclasses use it to set content, finish, or set results.
     */
    protected final Activity mActivity;

    public RealActivityWrapper(Activity activity) {
        mActivity = activity;
    }

    public void init() {
    }

    /**
     * Variant for pages that need the ad being shown. Subclasses override whichever init variant
     * their host calls.
     */
    public void init(AdsObject adsObject) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false means the key was not consumed, so the host falls back to its own
        // default handling.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
