package com.privodex.util.old;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache of soft references: the newest maxSize entries stay, and the garbage collector may still
 * clear a value under memory pressure (get then answers null).
 */
public class LruSoftCache<K, V> {

    private final LinkedHashMap<K, SoftReference<V>> map;

    public LruSoftCache(final int maxSize) {
        map = new LinkedHashMap<K, SoftReference<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(Context context, K key) {
        SoftReference<V> reference = map.get(key);
        return reference == null ? null : reference.get();
    }

    public synchronized void put(K key, V value) {
        map.put(key, new SoftReference<V>(value));
    }

    public synchronized void evictAll() {
        map.clear();
    }
}
