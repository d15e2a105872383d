/*
 * Gives request beans a JSON form made from their public instance fields through JSONPaser, and a
 * deep copy by round trip through that JSON text.
 */
package cn.privenex.sdk.utils;

import org.json.JSONObject;

/**
 * 请求 Bean 的基类：公有实例字段序列化为 JSON
 */
public class JSONBeanFrm {

    public JSONObject marshal() {
        return JSONPaser.fieldsToJSON(this);
    }

    public JSONBeanFrm cloneBean() {
        // The copy is built as the bean's runtime class through a no-argument constructor. It
        // returns null when parsing fails, because parseObject reports errors and returns null.
        return JSONPaser.parseObject(marshal().toString(), getClass());
    }
}
