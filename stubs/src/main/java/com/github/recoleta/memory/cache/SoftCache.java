// Stand-in for Recoleta (not the real mod): a cache whose values the garbage collector may drop.
package com.github.recoleta.memory.cache;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.github.recoleta.memory.gc.IncrementalCleaner;

public class SoftCache<K, V> {
    private final Map<K, SoftReference<V>> entries = new ConcurrentHashMap<>();

    public SoftCache() {
        IncrementalCleaner.track(this);
    }

    public V get(K key, Function<K, V> loader) {
        SoftReference<V> ref = entries.get(key);
        V value = ref == null ? null : ref.get();
        if (value == null) {
            value = loader.apply(key);
            entries.put(key, new SoftReference<>(value, IncrementalCleaner.QUEUE));
        }
        return value;
    }

    public int size() {
        return entries.size();
    }

    public void invalidateAll() {
        entries.clear();
    }

    /** Drops the entries whose values were collected. */
    public void removeCleared() {
        entries.values().removeIf(ref -> ref.get() == null);
    }
}
