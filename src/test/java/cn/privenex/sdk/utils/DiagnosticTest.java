/*
 * Exercises Diagnostic's text reports. These are a plain report with package name and core
 * version, the same report with an ad block appended, debug data built from a parsed ad, and the
 * gzip-plus-Base64 form used for the clipboard copy and the activity list. setUp clears the
 * private static instance by reflection before calling getInstance, so each test gets a fresh
 * singleton. gunzipBase64 reverses the encoding so the tests can compare plain text.
 */
package cn.privenex.sdk.utils;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import cn.privenex.sdk.bean.response.AdsObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticTest {
    private static final String AD = "{\"search_id\":\"s1\",\"idea_id\":7,\"exp_feature\":\"100078\","
            + "\"native_material\":{\"user_id\":42,\"clk\":[\"http://c\"],\"imp\":[\"http://i\"],\"common_body\":\"body\"}}";
    private final Context context = RuntimeEnvironment.getApplication();
    private Diagnostic diagnostic;

    @Before
    public void setUp() throws Exception {
        // Without resetting the cached instance, state from an earlier test would carry over
        // through the singleton.
        Field instance = Diagnostic.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        diagnostic = Diagnostic.getInstance(context);
    }

    /**
     * Base64-decodes with DEFAULT flags, inflates the gzip stream, and builds the string with the
     * platform default charset.
     */
    private static String gunzipBase64(String text) throws Exception {
        InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // read returns -1 at end of stream, which ends the loop; with a 1024-byte buffer it never
        // returns 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString();
    }

    @Test
    public void reportWithAndWithoutAdInformation() {
        String plain = diagnostic.getAll();
        assertTrue(plain.contains("PKGNAME: " + context.getPackageName()));
        assertTrue(plain.contains("CORE_VER: 2.200-inner"));
        assertFalse(plain.contains("AD INFORMATION"));
        String withAd = diagnostic.getAll(Collections.singletonMap("ideaid", "7"));
        // The ad block comes last: a begin marker, one "KEY: value" line per entry with the key
        // upper-cased, a blank line, then the end marker.
        assertTrue(withAd.endsWith("==== BEGIN AD INFORMATION ====\nIDEAID: 7\n\n==== END AD INFORMATION ===="));
    }

    @Test
    public void debugDataClearsAdAndCopiesReport() throws Exception {
        AdsObject ad = JSONPaser.parseObject(AD, AdsObject.class);
        // createDebugData is expected to empty the clk and imp lists and common_body on the ad
        // passed in, so the caller's object is changed.
        Map<String, String> data = diagnostic.createDebugData(ad);
        assertEquals("s1", data.get("iclicashsid"));
        assertEquals("7", data.get("ideaid"));
        assertEquals("42", data.get("userid"));
        assertEquals("100078", data.get("expfeat"));
        assertTrue(ad.native_material.clk.isEmpty() && ad.native_material.imp.isEmpty());
        // The ad JSON is serialized after clearing, so common_body appears as an empty string.
        assertTrue(data.get("adsObject").contains("\"common_body\":\"\""));
        // The dump puts a value on the line after its key and lays out JSON with newlines and tab
        // indents.
        assertTrue(diagnostic.mapToKeyValueDump(data).contains("ADSOBJECT: \n{\n\t\"search_id\":\"s1\""));

        assertTrue(diagnostic.getAllAndCopyToClipBoard(data));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard must hold exactly the getAll(data) text, gzipped and Base64-encoded.
        assertEquals(diagnostic.getAll(data), gunzipBase64(copied));
    }

    @Test
    public void activityListAndFormat() throws Exception {
        // With no activities registered, the result is an empty string rather than an encoded
        // empty payload.
        assertEquals("", diagnostic.getAllActivityFromRuntime());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(context, "a.Main"));
        // Each activity class name is followed by a pipe, and the joined text is then encoded.
        assertEquals("a.Main|", gunzipBase64(diagnostic.getAllActivityFromRuntime()));
        // formatString puts each key on its own tab-indented line and each brace on its own line.
        assertEquals("{\n\t\"a\":1,\n\t\"b\":2\n}", diagnostic.formatString("{\"a\":1,\"b\":2}"));
    }
}
