/*
 * Parses the ad from the intent's ad_json and finishes at once if that fails. Otherwise it gives a
 * MediaCh4omeLite page itself and all intent extras, then shows the page's view.
 */
package cn.privenex.sdk.browser.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.utils.JSONPaser;
import cn.privenex.sdk.utils.LogMan;

/**
 * 视频落地页：intent 带 ad_json 与页面参数 video_url、weburl、play_time（long），可带 cur_pos（int）
 */
public class Ch4omeActivity extends Activity {
    private Ch4omeFwBase mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsObject adsObject = JSONPaser.parseObject(getIntent().getStringExtra("ad_json"), AdsObject.class);
        if (adsObject == null) {
            LogMan.e("Ch4omeActivity", "no valid ad_json, finish");
            finish();
            return;
        }
        mPage = new MediaCh4omeLite(this, adsObject);
        mPage._PassSelf(this);
        mPage.load(getIntent().getExtras());
        setContentView(mPage.getViewGroup());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page gets first claim on key events, and only unconsumed ones reach the default
        // handling. mPage is null when onCreate bailed out.
        if (mPage != null && mPage.keyDownEventCallBack(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
