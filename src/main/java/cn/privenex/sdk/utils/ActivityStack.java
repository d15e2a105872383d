/*
 * Keeps a most-recent-last list of weak references to Activities, fed by lifecycle callbacks that
 * the singleton registers on the application context. A create or resume moves an Activity to the
 * end, and a destroy removes it. getCurrentActivity returns the last Activity still alive. All
 * list access is synchronized on the one instance.
 */
package cn.privenex.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.privenex.sdk.listener.LifecycleCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过自己注册的生命周期回调记录存活的 Activity，最后创建或恢复的即为当前 Activity
 */
public class ActivityStack {
    private static ActivityStack sInstance;
    /**
     * Weak references keep this list from holding destroyed or finished Activities in memory.
     * Cleared entries are skipped on read and pruned on the next remove.
     */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    private ActivityStack(Context context) {
        // If the context isn't an Application, no callbacks are registered, the list stays empty
        // and getCurrentActivity always returns null.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    moveToTop(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    moveToTop(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    remove(activity);
                }
            });
        }
    }

    /**
     * Created lazily on first use, from whatever ContextUtils.getAppContext returns at that
     * moment. Activities created before that call are only recorded once they resume.
     */
    public static synchronized ActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStack(ContextUtils.getAppContext());
        }
        return sInstance;
    }

    /**
     * Removing first means an Activity appears at most once, so a resume of an earlier Activity
     * moves it back to the end.
     */
    private synchronized void moveToTop(Activity activity) {
        remove(activity);
        mActivities.add(new WeakReference<>(activity));
    }

    private synchronized void remove(Activity activity) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity item = mActivities.get(i).get();
            // Also drops entries whose Activity has been garbage collected, so the list can't grow
            // with dead references.
            if (item == null || item == activity) {
                mActivities.remove(i);
            }
        }
    }

    /**
     * Scans from the end, so a cleared newest entry falls back to the next live one. Returns null
     * when none are alive.
     */
    public synchronized Activity getCurrentActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }
}
