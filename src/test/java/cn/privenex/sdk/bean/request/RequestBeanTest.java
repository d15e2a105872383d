/*
 * Checks how the Media and UserProfile request beans build their JSON from several inputs: the
 * package info, strings stored through UniBundle, a Bundle passed to setBundleObj and the JVM
 * proxy properties. Each test stores its inputs first, then builds a bean, calls marshal() and
 * reads the fields back. Those inputs are process-wide, so setUp and tearDown reset the static
 * context and the proxy properties between tests.
 */
package cn.privenex.sdk.bean.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.privenex.sdk.common.UniBundle;
import cn.privenex.sdk.utils.ContextUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestBeanTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the context that ContextUtils holds in a static field, so nothing from an earlier
        // test's application is reused here.
        ContextUtils.sApplicationContext = null;
    }

    @After
    public void tearDown() {
        // These properties are global to the JVM. If they stayed set after
        // userProfileDefaultsAndProxy, the later expectation of proxy 0 in
        // userProfileLabelsFromStoredAppList would see 1.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void mediaMarshalsAppBrowserAndFeatures() throws Exception {
        // Changes the package info that Robolectric's package manager returns for this app, so
        // Media reads version name "3.1" and code 31.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionName = "3.1";
        info.versionCode = 31;
        // With exp_ids "11,x,12" the expected abtest_hit_id is the numeric array [11,12]. The
        // non-numeric entry is dropped and the others become numbers, not strings.
        UniBundle.putString("bidding_config", "{\"exp_ids\":\"11,x,12\"}");

        Media media = new Media(context);
        JSONObject jo = media.marshal();
        assertEquals(1, jo.getInt("type"));
        JSONObject app = jo.getJSONObject("app");
        assertEquals(context.getPackageName(), app.getString("package_name"));
        assertEquals("3.1", app.getString("app_version"));
        assertEquals(31, app.getInt("app_version_code"));
        // The SDK version is expected as a fixed string, independent of the app version set above.
        assertEquals("2.200-inner", app.getString("sdk_version"));
        assertTrue(jo.getJSONObject("browser").has("chrome_user_agent"));
        assertTrue(jo.has("site"));
        // With no features the key must still exist, as an empty array.
        assertEquals(0, jo.getJSONArray("support_feature").length());
        assertEquals("[11,12]", jo.getJSONArray("abtest_hit_id").toString());

        // The clone is expected to be shallow for these two members: it shares the same app and
        // browser objects rather than copies.
        Media clone = media.cloneBean();
        assertSame(media.app, clone.app);
        assertSame(media.browser, clone.browser);
    }

    @Test
    public void userProfileDefaultsAndProxy() throws Exception {
        // Any proxy host and port in the system properties should make the profile report proxy 1.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        UserProfile profile = new UserProfile(context);
        // An empty Bundle yields the defaults: label "0", dtu_id "waimei" and app_warning 0.
        profile.setBundleObj(new Bundle());
        JSONObject jo = profile.marshal();
        assertEquals("0", jo.getString("label"));
        assertEquals("waimei", jo.getString("dtu_id"));
        assertEquals(0, jo.getInt("app_warning"));
        assertEquals(1, jo.getInt("proxy"));
    }

    @Test
    public void userProfileLabelsFromStoredAppList() throws Exception {
        // The install check list holds w.app. Study apps s1 and s2 and adult apps x1 and x2 each
        // need 2 installed hits before they count.
        UniBundle.putString("global_config", "{\"app_install_check_list\":[\"w.app\"],"
                + "\"app_study_check_list\":[\"s1\",\"s2\"],\"app_study_install_count\":2,"
                + "\"app_adult_check_list\":[\"x1\",\"x2\"],\"app_adult_install_count\":2}");
        // The installed set is s1, s2, x1 and w.app. Both study apps reach the count of 2, one
        // adult app falls short, and w.app sets app_warning to 1.
        UniBundle.putString("phoneAppListNew", "[{\"package_name\":\"s1\"},{\"package_name\":\"x1\"},"
                + "{\"package_name\":\"s2\"},{\"package_name\":\"w.app\"}]");
        Bundle bundle = new Bundle();
        // The label starts with this user_label. The app-based tags are then appended after a
        // comma, so 5 plus the study tag 2 gives "5,2".
        bundle.putString("user_label", "5");
        bundle.putString("dtu_id", "d1");
        bundle.putInt("anti_spam_sdk_hit", 1);
        UserProfile profile = new UserProfile(context);
        profile.setBundleObj(bundle);
        JSONObject jo = profile.marshal();
        // study list reaches its limit of 2; only one adult app is installed
        assertEquals("5,2", jo.getString("label"));
        assertEquals(1, jo.getInt("app_warning"));
        assertEquals("d1", jo.getString("dtu_id"));
        assertEquals(1, jo.getInt("anti_spam_sdk_hit"));
        // No proxy properties are set in this test, so proxy is 0.
        assertEquals(0, jo.getInt("proxy"));

        // Only x1 and x2 are installed, so the adult count reaches 2. The label becomes the
        // default 0 plus tag 3, "0,3", and app_warning is 0 because w.app is absent.
        UniBundle.putString("phoneAppListNew", "[{\"package_name\":\"x1\"},{\"package_name\":\"x2\"}]");
        profile = new UserProfile(context);
        profile.setBundleObj(new Bundle());
        JSONObject adult = profile.marshal();
        assertEquals("0,3", adult.getString("label"));
        assertEquals(0, adult.getInt("app_warning"));

        // 存的应用列表对不上 AppModel：不按应用打标，画像照常生成
        UniBundle.putString("phoneAppListNew", "[\"w.app\",\"x1\"]");
        // The entries are plain strings rather than objects with package_name. So even w.app,
        // which is on the install check list, raises no warning.
        profile = new UserProfile(context);
        profile.setBundleObj(new Bundle());
        assertEquals("0", profile.marshal().getString("label"));
        // marshal() is called a second time on the same profile and is expected to give the same
        // result.
        assertEquals(0, profile.marshal().getInt("app_warning"));
    }
}
