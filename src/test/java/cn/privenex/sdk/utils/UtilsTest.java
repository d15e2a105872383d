/*
 * Covers small static helpers. ContextUtils supplies the app context, activity launches, thread
 * names and the process check; DspReflectSupportUtils reports which source names are supported;
 * LogMan's output depends on CoreConstant.UNSTABLE_VERSION. Tests change the shared statics
 * ContextUtils.sApplicationContext, SdkVersion.shellVersion and UNSTABLE_VERSION. tearDown resets
 * the last two so results don't depend on test order.
 */
package cn.privenex.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.common.SdkVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        CoreConstant.UNSTABLE_VERSION = false;
        SdkVersion.shellVersion = "";
    }

    @Test
    public void contextUtilsStartsActivities() {
        // With the cached context cleared, getAppContext is expected to fall back to the
        // Robolectric application.
        ContextUtils.sApplicationContext = null;
        assertSame(app, ContextUtils.getAppContext());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.other";
        info.activityInfo.name = "com.other.Main";
        // Registers a launcher activity for com.other, so a launch by package name resolves to
        // com.other.Main.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        ContextUtils.startActivity(app, "com.other");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.other.Main", started.getComponent().getClassName());
        // Starting from a non-Activity context must add FLAG_ACTIVITY_NEW_TASK, and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A package with no launcher and a null intent both start nothing and throw nothing.
        ContextUtils.startActivity(app, "com.missing");
        ContextUtils.startActivity(app, (Intent) null);
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ContextUtils.startActivity(activity, new Intent("x.ACTION"));
        // From an Activity no flag is added, so the flags stay 0.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getFlags());
        assertTrue(ContextUtils.checkActivityExist(activity));
        activity.finish();
        // A finished activity counts as gone, and so does null.
        assertFalse(ContextUtils.checkActivityExist(activity));
        assertFalse(ContextUtils.checkActivityExist(null));
    }

    @Test
    public void threadNameAndProcess() {
        // The name is "cpc/sdk-", the core version, a dot, a shell part, a hyphen and the suffix;
        // with an empty shell version the shell part is "0".
        assertEquals("cpc/sdk-2.200-inner.0-net", ContextUtils.getThreadName("net"));
        SdkVersion.shellVersion = "1.5-shell";
        // Only the text before the first hyphen of the shell version is used, so "1.5-shell" gives
        // "1.5".
        assertEquals("cpc/sdk-2.200-inner.1.5-net", ContextUtils.getThreadName("net"));
        assertTrue(ContextUtils.isMainProcess(app));
    }

    @Test
    public void dspSupport() {
        assertTrue(DspReflectSupportUtils.isSupportDsp("adx"));
        assertTrue(DspReflectSupportUtils.isSupportDsp("lot"));
        assertTrue(DspReflectSupportUtils.isSupportDsp("customize"));
        assertFalse(DspReflectSupportUtils.isSupportDsp("other"));
        // A null name is rejected instead of throwing.
        assertFalse(DspReflectSupportUtils.isSupportDsp(null));
    }

    @Test
    public void logManPrintsOnlyInUnstableBuilds() {
        ShadowLog.clear();
        // In a stable build i writes nothing; the log tag is the given tag with the core version
        // appended.
        LogMan.i("tag", "a %d", 1);
        assertTrue(ShadowLog.getLogsForTag("tag2.200-inner").isEmpty());
        // onlineLog prints even when the build is not unstable, and formats its arguments.
        LogMan.onlineLog("tag", "b %s", "x");
        assertEquals("b x", ShadowLog.getLogsForTag("tag2.200-inner").get(0).msg);

        CoreConstant.UNSTABLE_VERSION = true;
        // After formatting, "%%" becomes a single percent sign, giving "c 5%".
        LogMan.e("tag", "c %d%%", 5);
        // With no arguments the message is logged as given, so a lone "%" doesn't break
        // formatting; indices 1 and 2 skip the onlineLog entry at 0.
        LogMan.w("tag", "100%");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("tag2.200-inner").get(1);
        assertEquals(Log.ERROR, item.type);
        assertEquals("c 5%", item.msg);
        assertEquals("100%", ShadowLog.getLogsForTag("tag2.200-inner").get(2).msg);
    }
}
