/*
 * Shows a trial-game ad as a full-page CpcWebView that loads the ad's c_url. Back goes back in the
 * page's web history before it closes the page. The resume, pause and destroy callbacks are
 * forwarded to the WebView as lifecycle names.
 */
package cn.privenex.sdk.incite.game;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.browser.ui.CpcWebView;
import cn.privenex.sdk.common.ui.activity.RealActivityWrapper;
import cn.privenex.sdk.utils.LogMan;

/**
 * 试玩游戏页：广告的 c_url 在铺满页面的 CpcWebView 中打开
 */
public class InciteGameActivityWrapper extends RealActivityWrapper {
    private CpcWebView mWebView;

    public InciteGameActivityWrapper(Activity activity) {
        super(activity);
    }

    @Override
    public void init(AdsObject adsObject) {
        // Without a URL to load the page closes at once and mWebView stays null, which the later
        // callbacks check for.
        if (adsObject == null || adsObject.native_material == null || TextUtils.isEmpty(adsObject.native_material.c_url)) {
            LogMan.w("InciteGameActivityWrapper", "no game page, finish");
            mActivity.finish();
            return;
        }
        mWebView = new CpcWebView(mActivity);
        mWebView.passSelf(adsObject);
        mActivity.setContentView(mWebView);
        mWebView.loadUrl(adsObject.native_material.c_url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Non-Back keys are left unconsumed for the host Activity to handle.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // 网页能后退则后退，否则关闭页面
        if (mWebView == null || !mWebView.keyDownEventCallBack()) {
            mActivity.finish();
        }
        // Back is always consumed here, whether the web page went back or the Activity was
        // finished.
        return true;
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.loadLifeCycle("onResume");
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.loadLifeCycle("onPause");
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.loadLifeCycle("onDestroy");
            // Runs after the onDestroy lifecycle name has been delivered to the page.
            mWebView.force_stop();
        }
    }
}
