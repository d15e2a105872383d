/*
 * Wraps an object or a class and calls methods on it by name, by reflection. Each call wraps its
 * return value in a new Reflect, so calls can be chained, and get unwraps the current value.
 */
package cn.privenex.sdk.utils.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 按名称反射调用方法：on(对象或类名).call(方法名, 参数...).get()
 */
public class Reflect {
    private final Object mObject;
    private final Class<?> mClass;

    private Reflect(Object object, Class<?> clazz) {
        mObject = object;
        mClass = clazz;
    }

    /**
     * A null object gives a wrapper with no class, on which call always throws.
     */
    public static Reflect on(Object object) {
        return new Reflect(object, object == null ? null : object.getClass());
    }

    /**
     * Wraps a class with no instance, so only static methods can be called on it. An unknown class
     * name is rethrown as RuntimeException.
     */
    public static Reflect on(String className) {
        try {
            return new Reflect(null, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Searches the class and then each superclass, and takes the first declared method whose name
     * and argument count match and whose types accept every non-null argument. A null argument
     * matches any parameter type. Instance methods are passed over when there is no object. A void
     * method yields a wrapper of null.
     */
    public Reflect call(String name, Object... args) {
        for (Class<?> c = mClass; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && matches(method.getParameterTypes(), args)
                        && (mObject != null || Modifier.isStatic(method.getModifiers()))) {
                    try {
                        method.setAccessible(true);
                        // setAccessible allows private and protected methods. Any failure,
                        // including an exception thrown by the method itself, is rethrown as
                        // RuntimeException.
                        return on(method.invoke(mObject, args));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("No method " + name + " on " + mClass);
    }

    /**
     * Arguments are checked only against the declared types, so when overloads both fit, the first
     * one found is used.
     */
    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }
}
