package dev.prinenia;

import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs runtime ingredient search updates one after another on the async
 * executor.
 */
public final class RuntimeIngredientUpdates {
    /**
     * Shared lock for search index mutations.
     */
    public static final Object SEARCH_LOCK = new Object();

    private static final Logger LOGGER = LogManager.getLogger();

    private final Object chainLock = new Object();

    /**
     * The most recently queued update. Each new update starts after it
     * completes, whether it succeeded or failed.
     */
    private CompletableFuture<Void> tail = CompletableFuture.completedFuture(null);

    /**
     * Queue an update to run after every earlier update has finished.
     */
    public void submit(Runnable task) {
        synchronized (chainLock) {
            // handle() discards the previous update's failure, so one failed update never stops
            // later ones from running. The lock stops two submitters from both chaining onto the
            // same tail.
            tail = tail.handle((ignored, error) -> null)
                .thenRunAsync(() -> {
                    try {
                        TooltipCrashLog.enterSearch();
                        task.run();
                    } catch (Throwable t) {
                        LOGGER.error("prinenia: runtime ingredient search update failed", t);
                    } finally {
                        // The summary is flushed after every update, so suppressed tooltip crash
                        // counts are reported once per update.
                        TooltipCrashLog.exitSearch();
                        TooltipCrashLog.flushSummary();
                    }
                }, AsyncPluginSupport.getExecutor());
        }
    }
}
