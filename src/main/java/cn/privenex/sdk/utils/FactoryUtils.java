/*
 * Holds a builder that fills one HashMap through chained append calls and hands out that same map.
 */
package cn.privenex.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public class FactoryUtils {
    /**
     * 链式构建 HashMap，append(Map) 忽略 null
     */
    public static class MapFactory<K, V> {
        private final Map<K, V> mMap = new HashMap<>();

        public MapFactory<K, V> append(K key, V value) {
            // Null keys and values are stored as given, since HashMap accepts them. A repeated key
            // overwrites the earlier value.
            mMap.put(key, value);
            return this;
        }

        public MapFactory<K, V> append(Map<? extends K, ? extends V> map) {
            if (map != null) {
                mMap.putAll(map);
            }
            return this;
        }

        public Map<K, V> getMap() {
            // Returns the builder's own map rather than a copy, so later append calls still change
            // it.
            return mMap;
        }
    }
}
