/*
 * Counts nested enter/exit calls per thread, so active() reports whether the current thread is
 * inside such a section. Outermost entries call mark, which logs unless a shared flag is already
 * set.
 */
package dev.prinenia;

import org.apache.logging.log4j.LogManager;

/**
 * Per-thread, re-entrant marker for code that builds grindstone stacks without the throwaway
 * damage compound.
 */
public final class PlainStacks {
    /**
     * A one-element array lets the count change in place without calling set again.
     */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);
    private static volatile boolean marked;

    private PlainStacks() {
    }

    public static void enter() {
        int[] depth = DEPTH.get();
        depth[0]++;
        if (depth[0] == 1) {
            mark();
        }
    }

    public static void exit() {
        int[] depth = DEPTH.get();
        // Ignores unmatched exits so the depth never goes negative.
        if (depth[0] > 0) {
            depth[0]--;
        }
    }

    public static boolean active() {
        return DEPTH.get()[0] > 0;
    }

    private static void mark() {
        if (marked) {
            return;
        }
        marked = true;
        LogManager.getLogger(PlainStacks.class).info("prinenia: grindstone stacks are built without the throwaway damage compound");
    }
}
