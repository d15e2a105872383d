/*
 * The Activity passes itself first, then the page loads from a Bundle and supplies its root view
 * and key handling.
 */
package cn.privenex.sdk.browser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * 由 Activity 承载的落地页
 */
public interface Ch4omeFwBase {
    void _PassSelf(Activity ref);

    void load(Bundle bundle);

    ViewGroup getViewGroup();

    boolean keyDownEventCallBack();

    boolean keyDownEventCallBack(KeyEvent kv);

    IWebviewProxy getWebViewObject();
}
