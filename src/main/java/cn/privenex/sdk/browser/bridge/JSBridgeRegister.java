/*
 * Static name-to-object registry of host JS bridges; registering a name again replaces the earlier
 * object.
 */
package cn.privenex.sdk.browser.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主注册的外部 JS 接口，CpcWebView 创建时逐个加入
 */
public class JSBridgeRegister {
    private static final Map<String, Object> sJSBridge = new HashMap<>();

    public static synchronized void register(String name, Object bridge) {
        sJSBridge.put(name, bridge);
    }

    public static synchronized Map<String, Object> getsJSBridge() {
        // Returns a copy made under the lock, so later registrations don't change it.
        return new HashMap<>(sJSBridge);
    }
}
