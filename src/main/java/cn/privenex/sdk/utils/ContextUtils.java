/*
 * Static Android helpers shared across the SDK. They provide a lazily resolved application
 * Context, launch activities by package name or Intent, check whether an Activity is still usable,
 * build thread names tagged with version strings, and query process identity and foreground state.
 * getAppContext caches its result in a volatile static field guarded by double-checked locking, so
 * later callers skip reflection entirely. The package-name startActivity resolves a launch Intent
 * and hands it to the Intent overload, which adds the new-task flag whenever the context is not an
 * Activity.
 */
package cn.privenex.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.privenex.sdk.common.SdkVersion;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.reflect.Reflect;

public class ContextUtils {

    /**
     * Volatile so the unlocked null check in getAppContext sees a fully published value written by
     * another thread. Being public, it can also be assigned directly, and getAppContext then
     * returns that value without any reflection.
     */
    public static volatile Context sApplicationContext;


    /**
     * 获取一个AppContext
     * @return
     */
    public static Context getAppContext() {

        if (sApplicationContext == null) {
            synchronized (ContextUtils.class) {
                if (sApplicationContext == null) {
                    try {
                        // The first attempt reads the Application through the current
                        // ActivityThread instance via reflection.
                        sApplicationContext = (Context) Reflect.on("android.app.ActivityThread")
                                .call("currentActivityThread")
                                .call("getApplication").get();
                    } catch (Throwable e) {
                        // The fallback uses the static currentApplication method; a failure here
                        // is not caught and propagates to the caller.
                        sApplicationContext = (Context) Reflect.on("android.app.ActivityThread")
                                .call("currentApplication").get();
                        e.printStackTrace();
                    }
                }
            }
        }
        return sApplicationContext;
    }

    /**
     * 启动指定包名的Acivity
     * @param context
     * @param packageName
     */
    public static void startActivity(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName))
            return;

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null)
                return;

            // Null when the package has no launcher entry; the Intent overload then returns
            // without doing anything.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);

            startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and reported asynchronously rather than thrown to the caller.
            BugMan.asyncReportException(ContextUtils.class,"exp_ContextUtils_startActivity",e.getMessage(),e);
        }
    }

    /**
     * 启动指定Intent对应的Activity
     * @param context
     * @param intent
     */
    public static void startActivity(Context context, Intent intent) {
        if (intent == null)
            return;

        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            // Starting an activity from a non-Activity context needs a new task; setFlags replaces
            // any flags the Intent already carried.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 检查该页面是否已经finish或destroy
     * @param activity
     * @return
     */
    public static boolean checkActivityExist(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isRestricted())
            return false;

        // isDestroyed exists only from API 17; on older versions, or if the call throws, an
        // activity that passed the checks above is reported as alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            try {
                return !activity.isDestroyed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    // 为线程池命名
    public static String getThreadName(String name) {
        // Example: name "io" with an empty shell version yields "cpc/sdk-2.200-inner.0-io".
        return "cpc/sdk-" + getSdkAndRemoteVersion() + "-" + name;
    }
    private static String getSdkAndRemoteVersion() {
        // An empty shellVersion becomes "0"; otherwise the trimmed shell version follows the dot.
        return "2.200-inner." + (SdkVersion.shellVersion.equals("") ? "0" : StringUtils.TrimVersion(SdkVersion.shellVersion));
    }

    /**
     * 检查当前进程是否是主进程
     * @param context 上下文
     * @return true/false
     */
    public static boolean isMainProcess(Context context) {
        // Compares the package name with the name of the process whose pid matches this one; a
        // process declared with its own process name differs from the package name and yields
        // false.
        return context.getApplicationContext().getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * 获取当前进程名称
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // If no running process matches the pid, the empty string is returned and isMainProcess
        // yields false.
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * 当前App是否处于后台
     * @return
     */
    public static boolean isInBackground() {
        long lastTime = SystemClock.elapsedRealtime();
        boolean isBg = false;
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState is used only from API 16; below that isBg stays false, so the app is
        // reported as in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.getMyMemoryState(myProcess);
            // Any importance other than foreground, such as visible or service, counts as
            // background.
            isBg = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        // Logs the result and the elapsed milliseconds of the query; this prints only when LogMan
        // output is enabled.
        LogMan.d("isInBackground","isInBackground:" + isBg + " costtime:"+(SystemClock.elapsedRealtime() - lastTime));
        return isBg;
    }

}
