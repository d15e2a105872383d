/*
 * Process-wide singleton that creates SDK views by name; only "LotAdVideoView" is known, and any
 * other name, including null, yields null, which callers must check.
 */
package cn.privenex.sdk.proxy;

import android.content.Context;

import cn.privenex.sdk.view.LotAdVideoView;

/**
 * 按名称生成 SDK 组件
 */
public class ComponentsProxy {
    private static final ComponentsProxy sInstance = new ComponentsProxy();

    public static ComponentsProxy getInstance() {
        return sInstance;
    }

    public Object newComponentsInstance(String name, Context context) {
        if ("LotAdVideoView".equals(name)) {
            return new LotAdVideoView(context);
        }
        return null;
    }
}
