/*
 * Hosts incentive-ad pages: its delegate builds the content in onCreate and receives every
 * lifecycle, key, activity-result and permission callback. Setup hooks call super first and
 * teardown hooks call the delegate first. Each instance registers on the process-wide EventBus
 * from create until destroy. When an EventMsg of type 24 arrives, only the instance most recently
 * resumed finishes.
 */
package cn.privenex.sdk.incite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import cn.privenex.sdk.common.eventbus.EventBus;
import cn.privenex.sdk.common.eventbus.EventMsg;
import cn.privenex.sdk.delegate.InciteADActivityDelegate;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * 激励广告页面：内容由 InciteADActivityDelegate 构建，按键与生命周期全部转给它；EventMsg 24 关闭最上面的页面
 */
public class InciteADActivity extends FragmentActivity implements Observer {
    // 最后恢复的页面即最上面的页面
    private static WeakReference<InciteADActivity> sTopPage;
    /**
     * One delegate per Activity instance, so each stacked page keeps its own state.
     */
    private final InciteADActivityDelegate mDelegate = new InciteADActivityDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page registers before the delegate builds content, so an event posted during setup
        // still reaches it.
        EventBus.get().register(this);
        mDelegate.doWhenReflect(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStartRef(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reference is refreshed on each resume and never cleared on pause. When a page above
        // finishes, the page underneath becomes the target again as soon as it resumes.
        sTopPage = new WeakReference<>(this);
        mDelegate.onResumeRef(this);
    }

    @Override
    protected void onPause() {
        // On pause, stop and destroy the delegate runs before super, so it tears down while the
        // Activity is still fully active.
        mDelegate.onPauseRef(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mDelegate.onStopRef(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // EventBus is a static singleton that holds its observers strongly, so skipping this call
        // would keep a destroyed Activity alive.
        EventBus.get().unRegister(this);
        mDelegate.onDestroyRef(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate gets the key first; only if it returns false does the default handling run,
        // for example Back finishing the page.
        return mDelegate.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDelegate.onActivityResultRef(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mDelegate.whenPermDialogReturns(requestCode, permissions, grantResults);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Every registered page receives the event, so the top-page check stops a broadcast from
        // closing them all. For example, with A under B and B resumed last, only B finishes.
        if (arg instanceof EventMsg && ((EventMsg) arg).type == 24
                && sTopPage != null && sTopPage.get() == this) {
            finish();
        }
    }
}
