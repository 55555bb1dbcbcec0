package dev.prinenia;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records the names of mixins that have reported as applied.
 */
public final class MixinApplied {

    /**
     * Concurrent set, so mixins can mark from any thread. Repeated marks of one name count once.
     */
    private static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();

    private MixinApplied() {
    }

    public static void mark(String mixinName) {
        APPLIED.add(mixinName);
    }

    public static boolean isApplied(String mixinName) {
        return APPLIED.contains(mixinName);
    }

    public static int appliedCount() {
        return APPLIED.size();
    }

    /** Every mixin name that has been marked, as a copy. */
    public static Set<String> applied() {
        // A snapshot; later marks are not reflected in it.
        return Set.copyOf(APPLIED);
    }

    public static void clear() {
        APPLIED.clear();
    }
}
