// Stand-in for Recoleta (not the real mod): removes cache entries whose values were collected.
package com.github.recoleta.memory.gc;

import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.github.recoleta.memory.cache.SoftCache;

public final class IncrementalCleaner {
    public static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();
    private static final List<SoftCache<?, ?>> CACHES = new CopyOnWriteArrayList<>();

    private IncrementalCleaner() {
    }

    public static void track(SoftCache<?, ?> cache) {
        CACHES.add(cache);
    }

    /** Empties the reference queue and, if anything was collected, the caches' dead entries. */
    public static void drainAll() {
        boolean collected = false;
        while (QUEUE.poll() != null) {
            collected = true;
        }
        if (collected) {
            CACHES.forEach(SoftCache::removeCleared);
        }
    }
}
