/*
 * Parses JSON array text into a list of beans, throwing on malformed text or on any element that
 * can't be mapped.
 */
package cn.privenex.sdk.utils;

import org.json.JSONArray;

import java.util.List;

public class JsonUtils {
    public static <T> List<T> parseJsonToBeanList(String json, Class<T> clazz) throws Exception {
        return JSONPaser.parseList(new JSONArray(json), clazz);
    }
}
