/*
 * Keeps one volatile wall-clock timestamp: stamp records the current millis, lastActivityMs
 * returns it, zero before any stamp.
 */
package dev.prinenia.client;

public final class RecipeSyncProgress {

    private static volatile long activityMs;

    private RecipeSyncProgress() {
    }

    public static void stamp() {
        activityMs = System.currentTimeMillis();
    }

    public static long lastActivityMs() {
        return activityMs;
    }
}
