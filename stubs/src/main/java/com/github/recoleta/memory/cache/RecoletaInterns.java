// Stand-in for Recoleta (not the real mod): intern tables sharing equal strings and styles.
package com.github.recoleta.memory.cache;

import java.util.concurrent.ConcurrentHashMap;

public final class RecoletaInterns {
    public static final Table<String> STRINGS = new Table<>();
    public static final Table<Object> STYLES = new Table<>();

    private RecoletaInterns() {
    }

    public static class Table<T> {
        private ConcurrentHashMap<T, T> store = new ConcurrentHashMap<>();

        /** Returns the shared instance equal to value. */
        public T intern(T value) {
            T shared = store.putIfAbsent(value, value);
            return shared == null ? value : shared;
        }

        public int size() {
            return store.size();
        }

        public void clear() {
            store.clear();
        }
    }
}
