/*
 * Checks JsonCacheHelper.handleAd against a style id, an ad type and an interaction type. styleId
 * must be the string form of the given id, and type and interaction_type must match unless they
 * are empty, absent or JSON null. minSdkVersion must be present and numeric: 2.1 and 0 pass, while
 * 3.5, a missing value and "2.1.3" are rejected.
 */
package cn.privenex.sdk.ui.json2view.cache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonCacheHelperTest {

    @Test
    public void matchingEntryIsAccepted() throws Exception {
        JSONObject jo = new JSONObject("{\"styleId\":\"12\",\"type\":\"3\",\"interaction_type\":\"2\",\"minSdkVersion\":2.1}");
        assertTrue(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
        // An empty type and a missing interaction_type act as wildcards, so ad type 7 and "1" are
        // accepted.
        jo.put("type", "");
        jo.remove("interaction_type");
        assertTrue(JsonCacheHelper.handleAd(jo, "12", 7, "1"));
    }

    @Test
    public void eachCheckRejects() throws Exception {
        JSONObject jo = new JSONObject("{\"styleId\":\"12\",\"type\":\"3\",\"interaction_type\":\"2\",\"minSdkVersion\":\"2.1\"}");
        assertFalse(JsonCacheHelper.handleAd(jo, "13", 3, "2"));
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 4, "2"));
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 3, "1"));
        assertTrue(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
        jo.put("minSdkVersion", "3.5");
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
        // The numeric value 0 passes, but removing the key rejects, so a missing version is not
        // treated as zero.
        jo.put("minSdkVersion", 0);
        assertTrue(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
        jo.remove("minSdkVersion");
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
        // A numeric styleId 12 does not match the string "12".
        jo.put("minSdkVersion", 1).put("styleId", 12);
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
    }

    @Test
    public void numberOrNullFieldsAreComparedAndAVersionThatIsNoNumberRejects() throws Exception {
        // Numeric type 3 and interaction_type 2 are compared by value against 3 and "2".
        JSONObject jo = new JSONObject("{\"styleId\":\"12\",\"type\":3,\"interaction_type\":2,\"minSdkVersion\":1}");
        assertTrue(JsonCacheHelper.handleAd(jo, "12", 3, "2"));
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 3, "1"));
        // JSON null behaves like an absent field and matches anything.
        jo.put("type", JSONObject.NULL).put("interaction_type", JSONObject.NULL);
        assertTrue(JsonCacheHelper.handleAd(jo, "12", 7, "1"));
        // "2.1.3" cannot be read as a number, so the entry is rejected.
        jo.put("minSdkVersion", "2.1.3");
        assertFalse(JsonCacheHelper.handleAd(jo, "12", 7, "1"));
    }
}
