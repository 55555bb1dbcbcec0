package dev.prinenia;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.util.ErrorUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collapses repeated ingredient tooltip crashes during search indexing into
 * one full report per distinct failure plus a count of suppressed repeats.
 */
public final class TooltipCrashLog {
    private static final Logger LOGGER = LogManager.getLogger(TooltipCrashLog.class);

    /**
     * Only the depth is per thread. The signature set and the counter are shared, so deduplication
     * spans every thread that builds shards.
     */
    private static final ThreadLocal<Integer> SEARCH_DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * Signatures are never removed, so each kind of failure is logged in full at most once while
     * the class is loaded.
     */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger SUPPRESSED = new AtomicInteger();

    private TooltipCrashLog() {
    }

    /**
     * Marks the current thread as scanning a search index. Counted so nested
     * scopes are handled.
     */
    public static void enterSearch() {
        SEARCH_DEPTH.set(SEARCH_DEPTH.get() + 1);
    }

    public static void exitSearch() {
        int depth = SEARCH_DEPTH.get() - 1;
        // A depth of zero or below also absorbs an unmatched exit, so the count never goes
        // negative.
        if (depth <= 0) {
            SEARCH_DEPTH.remove();
        } else {
            SEARCH_DEPTH.set(depth);
        }
    }

    public static boolean isSearching() {
        return SEARCH_DEPTH.get() > 0;
    }

    /**
     * Outside a search scan, always delegates to JEI's report. Inside one,
     * reports only the first failure with a given signature (throwable class,
     * message, top frame and cause chain) and counts the rest.
     */
    public static <T> void logIngredientCrash(
        Throwable throwable,
        String message,
        IIngredientManager ingredientManager,
        IIngredientType<T> ingredientType,
        T ingredient
    ) {
        if (!isSearching()) {
            ErrorUtil.logIngredientCrash(throwable, message, ingredientManager, ingredientType, ingredient);
            return;
        }
        if (REPORTED.add(signatureOf(throwable))) {
            ErrorUtil.logIngredientCrash(throwable, message, ingredientManager, ingredientType, ingredient);
        } else {
            SUPPRESSED.incrementAndGet();
        }
    }

    /** Logs and resets the number of suppressed repeats, if any. */
    public static void flushSummary() {
        // getAndSet reads and resets in one step, so repeats counted on other threads during a
        // flush are kept for the next flush.
        int suppressed = SUPPRESSED.getAndSet(0);
        if (suppressed > 0) {
            LOGGER.warn(
                "prinenia: suppressed {} repeated ingredient tooltip failure(s) during async search indexing; "
                    + "the first failure of each kind was logged in full",
                suppressed
            );
        }
    }

    private static String signatureOf(Throwable throwable) {
        StringBuilder signature = new StringBuilder(throwable.getClass().getName());
        // A null message is appended as "null". Only the outer throwable adds a stack frame;
        // causes add just their class and message.
        signature.append('|').append(throwable.getMessage());
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace.length > 0) {
            signature.append('|').append(trace[0]);
        }
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
            signature.append("<-").append(cause.getClass().getName()).append('|').append(cause.getMessage());
        }
        return signature.toString();
    }
}
