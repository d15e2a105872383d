/*
 * Converts between org.json values and plain objects by reflection over public instance fields.
 * Writing goes toJSON to fieldsToJSON, recursing through JSONBeanFrm beans, collections and
 * arrays. Reading goes through fromJSON, which picks a branch from the target Type and builds
 * beans through their no-argument constructor. parseObject reports failures and returns null,
 * while parseList lets them reach its caller.
 */
package cn.privenex.sdk.utils;

import android.text.TextUtils;

import cn.privenex.sdk.report.bugman.BugMan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON 与 Bean（公有实例字段）互转，JSONBeanFrm、JsonUtils 共用
 */
public class JSONPaser {

    /**
     * Null or empty text gives null without a report. Any parse or mapping error is reported and
     * also gives null.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return clazz.cast(fromJSON(new JSONObject(json), clazz));
        } catch (Exception e) {
            BugMan.asyncReportException(JSONPaser.class, "exp_JSONPaser_parseObject", e);
            return null;
        }
    }

    public static String toJSONString(Object obj) {
        // A null object gives the text "null", and a String is returned unchanged, not quoted.
        return String.valueOf(toJSON(obj));
    }

    /**
     * Errors are thrown rather than reported, so one bad element fails the whole list. A JSON null
     * element becomes a null list entry.
     */
    static <T> List<T> parseList(JSONArray array, Class<T> clazz) throws Exception {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(clazz.cast(fromJSON(array.opt(i), clazz)));
        }
        return list;
    }

    /** Bean 的公有实例字段转为 JSONObject，空值略过 */
    static JSONObject fieldsToJSON(Object bean) {
        JSONObject jo = new JSONObject();
        // getFields covers public fields, inherited ones included. A field that can't be read is
        // skipped with a printed stack trace, and the rest are still written.
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(bean);
                if (value != null) {
                    jo.put(field.getName(), toJSON(value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * JSONBeanFrm is checked first so a bean's own marshal, including any override, decides its
     * shape. Collections and arrays are converted element by element.
     */
    private static Object toJSON(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JSONBeanFrm) {
            return ((JSONBeanFrm) value).marshal();
        } else if (value instanceof String || value instanceof Number) {
            return value;
        } else if (value instanceof Collection) {
            JSONArray ja = new JSONArray();
            for (Object item : (Collection<?>) value) {
                ja.put(toJSON(item));
            }
            return ja;
        } else if (value.getClass().isArray()) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                ja.put(toJSON(Array.get(value, i)));
            }
            return ja;
        }
        // Any other object, such as a nested plain bean, is written from its public non-static
        // fields.
        return fieldsToJSON(value);
    }

    /**
     * Returns null for a missing value or JSON null; otherwise it returns an object of the
     * target's raw class or throws.
     */
    private static Object fromJSON(Object value, Type type) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // For a generic type such as List<Item>, the raw class List picks the branch, and Item is
        // kept for the elements.
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == String.class) {
            // Any JSON value fits a String: the number 7 becomes "7".
            return String.valueOf(value);
        } else if (raw == int.class || raw == Integer.class) {
            // Takes a JSON number or numeric text. Example: "12" and 12 both give 12, while "abc"
            // throws NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        } else if (raw == long.class || raw == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        } else if (List.class.isAssignableFrom(raw) && value instanceof JSONArray) {
            // Without a generic argument, elements are read with type Object. A JSON object
            // element then builds a plain Object, and a number or string element throws.
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJSON(((JSONArray) value).opt(i), item));
            }
            return list;
        } else if (value instanceof JSONObject) {
            // setAccessible lets a private no-argument constructor be used. A class without a
            // no-argument constructor throws NoSuchMethodException.
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            JSONObject jo = (JSONObject) value;
            for (Field field : raw.getFields()) {
                int mod = field.getModifiers();
                // Only public fields that are neither static nor final and whose name is a key in
                // the object are set. Other fields keep the values the constructor gave them.
                if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && jo.has(field.getName())) {
                    Object fieldValue = fromJSON(jo.opt(field.getName()), field.getGenericType());
                    // A JSON null for a primitive field is skipped, so the field keeps its default
                    // instead of failing on set.
                    if (fieldValue != null || !field.getType().isPrimitive()) {
                        field.set(bean, fieldValue);
                    }
                }
            }
            return bean;
        }
        // Reached for any other target, such as a boolean field, or for a JSON kind that doesn't
        // fit the target.
        throw new JSONException("cannot map " + value + " to " + raw.getName());
    }
}
