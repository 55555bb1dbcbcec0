package dev.prinenia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import mezz.jei.api.search.ISearchStorage;
import mezz.jei.api.search.ISearchStorageBuilder;
import mezz.jei.common.config.SearchMode;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.common.search.PrefixedSearchable;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds one prefixed search index, sharding the string extraction across the
 * search-build executor when the list is large enough, and falling back to a
 * sequential build if the parallel one fails.
 */
public final class SearchIndexBuild {
    private static final Logger LOGGER = LogManager.getLogger(SearchIndexBuild.class);

    /**
     * Below this many elements the index is built on one thread.
     */
    private static final int MIN_PARALLEL_ELEMENTS = 512;

    /**
     * Number of elements each parallel shard scans.
     */
    private static final int SHARD_ELEMENTS = 256;

    /**
     * Builds taking at least this long are logged.
     */
    private static final long LOG_THRESHOLD_MILLIS = 25;

    private SearchIndexBuild() {
    }

    /**
     * A parallel failure alone never escapes, because it falls back to the sequential build. A
     * failure in the sequential build propagates to the caller.
     */
    public static PrefixedSearchable<IListElementInfo<?>, IListElement<?>> create(
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
        Collection<IListElementInfo<?>> elementInfos
    ) {
        // Disabled prefixes skip string extraction and get a deferred storage.
        if (prefixInfo.getMode() == SearchMode.DISABLED) {
            return new PrefixedSearchable<>(DeferredSearchStorage.get(), prefixInfo);
        }

        long started = System.nanoTime();
        try {
            // The list is copied so shards can index by position. Shards only read it, and nothing
            // modifies it after this copy.
            List<IListElementInfo<?>> elements = new ArrayList<>(elementInfos);
            int workers = workerCount(elements.size());

            ISearchStorage<IListElement<?>> storage;
            int threadsUsed = 1;
            if (workers > 1) {
                try {
                    storage = buildParallel(prefixInfo, elements, workers);
                    // This is set only after success, so a build that fell back logs one thread.
                    threadsUsed = workers;
                } catch (RuntimeException | LinkageError e) {
                    /* A failed parallel scan falls back to the sequential build. */
                    LOGGER.warn(
                        "prinenia: the {} index failed while building on {} threads, retrying on one thread",
                        prefixInfo,
                        workers,
                        e
                    );
                    storage = buildSequential(prefixInfo, elements);
                }
            } else {
                storage = buildSequential(prefixInfo, elements);
            }

            // Integer division truncates, so a 25.9 ms build logs and a 24.9 ms build does not.
            long elapsedMillis = (System.nanoTime() - started) / 1_000_000L;
            if (elapsedMillis >= LOG_THRESHOLD_MILLIS) {
                LOGGER.info(
                    "Search index for prefix {} took {} ms over {} ingredients on {} thread(s)",
                    prefixInfo,
                    elapsedMillis,
                    elements.size(),
                    threadsUsed
                );
            }
            return new PrefixedSearchable<>(storage, prefixInfo);
        } finally {
            // The flush runs even when the build throws, so repeats suppressed during this index
            // are still logged.
            TooltipCrashLog.flushSummary();
        }
    }

    private static int workerCount(int elements) {
        // Lists under 512 never go parallel, so any parallel build has at least 2 shards.
        if (elements < MIN_PARALLEL_ELEMENTS) {
            return 1;
        }
        int threads = AsyncConfig.getThreadCount();
        if (threads <= 1) {
            return 1;
        }
        /* More workers than shards would only ever find the queue empty. */
        int shards = (elements + SHARD_ELEMENTS - 1) / SHARD_ELEMENTS;
        // For example, 1300 elements give (1300 + 255) / 256 = 6 shards, so 8 configured threads
        // are capped at 6 workers.
        return Math.min(threads, shards);
    }

    /**
     * Puts every non-empty trimmed string of every element into one builder on
     * the calling thread.
     */
    private static ISearchStorage<IListElement<?>> buildSequential(
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
        List<IListElementInfo<?>> elementInfos
    ) {
        // The scan is marked as a search so repeated tooltip crashes are collapsed.
        ISearchStorageBuilder<IListElement<?>> builder = prefixInfo.createStorageBuilder();
        TooltipCrashLog.enterSearch();
        try {
            for (IListElementInfo<?> elementInfo : elementInfos) {
                Collection<String> strings = prefixInfo.getStrings(elementInfo);
                IListElement<?> element = elementInfo.getElement();
                for (String string : strings) {
                    string = string.trim();
                    if (!string.isEmpty()) {
                        builder.put(string, element);
                    }
                }
            }
        } finally {
            TooltipCrashLog.exitSearch();
        }
        return builder.build();
    }

    /**
     * The shards route through a {@link CompletionService} and each is drained
     * into the builder as soon as it completes, while at most
     * {@code workers * 2} shards are in flight, so not every shard's entries
     * are held at once.
     */
    private static ISearchStorage<IListElement<?>> buildParallel(
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
        List<IListElementInfo<?>> elementInfos,
        int workers
    ) {
        int count = elementInfos.size();
        int shardCount = (count + SHARD_ELEMENTS - 1) / SHARD_ELEMENTS;

        ISearchStorageBuilder<IListElement<?>> builder = prefixInfo.createStorageBuilder();
        CompletionService<Shard> completionService =
            new ExecutorCompletionService<>(AsyncPluginSupport.getSearchBuildExecutor());
        /* Shards that may still be running; cancelled if the build fails. */
        Set<Future<Shard>> inFlight = Collections.newSetFromMap(new IdentityHashMap<>());

        // With 3 workers, at most 6 shards are submitted up front. A 4-shard list submits all 4.
        int window = Math.min(shardCount, workers * 2);
        int nextShard = 0;
        try {
            for (; nextShard < window; nextShard++) {
                inFlight.add(completionService.submit(shard(prefixInfo, elementInfos, nextShard, count)));
            }
            // Exactly shardCount results are taken. Each take is followed by at most one submit,
            // so the number in flight never exceeds the starting window.
            for (int consumed = 0; consumed < shardCount; consumed++) {
                Future<Shard> completed = take(completionService);
                // Only shards not yet taken stay in the set that is cancelled on failure.
                inFlight.remove(completed);
                Shard shard = resultOf(completed);
                // The builder is only touched on the calling thread. Entries arrive in shard
                // completion order, not list order.
                shard.drainInto(builder);
                /* Keep the window full with the next unsubmitted shard. */
                if (nextShard < shardCount) {
                    inFlight.add(completionService.submit(shard(prefixInfo, elementInfos, nextShard, count)));
                    nextShard++;
                }
            }
        } catch (RuntimeException | Error e) {
            // This requests interruption of shards still queued or running before rethrowing, so
            // they are abandoned when create() falls back to the sequential build.
            cancelAll(inFlight);
            throw e;
        }
        return builder.build();
    }

    private static Callable<Shard> shard(
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
        List<IListElementInfo<?>> elementInfos,
        int shardIndex,
        int count
    ) {
        // For example, shard 2 covers elements 512 to 767. With 1300 elements, the last shard is
        // cut at count and covers 1280 to 1299.
        int from = shardIndex * SHARD_ELEMENTS;
        int to = Math.min(count, from + SHARD_ELEMENTS);
        // The bounds are captured per shard, so each task reads only its own range of the shared
        // list.
        return () -> extract(prefixInfo, elementInfos, from, to);
    }

    /**
     * Collects the non-empty trimmed strings of elements {@code from} to
     * {@code to} as parallel key and element lists.
     */
    private static Shard extract(
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
        List<IListElementInfo<?>> elementInfos,
        int from,
        int to
    ) {
        /* Initial capacity guess; the lists grow if it is too small. */
        int expected = Math.max(1, (to - from) * 4);
        List<String> keys = new ArrayList<>(expected);
        List<IListElement<?>> elements = new ArrayList<>(expected);

        // Each worker thread marks its own scope, because the search depth is kept per thread.
        TooltipCrashLog.enterSearch();
        try {
            for (int i = from; i < to; i++) {
                IListElementInfo<?> elementInfo = elementInfos.get(i);
                Collection<String> strings = prefixInfo.getStrings(elementInfo);
                IListElement<?> element = elementInfo.getElement();
                for (String string : strings) {
                    string = string.trim();
                    if (!string.isEmpty()) {
                        keys.add(string);
                        elements.add(element);
                    }
                }
            }
        } finally {
            TooltipCrashLog.exitSearch();
        }
        return new Shard(keys, elements);
    }

    private static Future<Shard> take(CompletionService<Shard> completionService) {
        try {
            return completionService.take();
        } catch (InterruptedException e) {
            // The interrupt flag is restored first. The unchecked exception then cancels the other
            // shards, and create() retries the build sequentially.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("prinenia: interrupted while building a search index", e);
        }
    }

    private static Shard resultOf(Future<Shard> completed) {
        try {
            return completed.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("prinenia: interrupted while building a search index", e);
        } catch (ExecutionException e) {
            // An ExecutionException without a cause is treated as the failure itself.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            /* Rethrow the worker's failure as itself where possible. */
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            // Checked causes are wrapped so they still reach the RuntimeException handling in the
            // callers.
            throw new IllegalStateException(cause);
        }
    }

    private static void cancelAll(Set<Future<Shard>> inFlight) {
        for (Future<Shard> future : inFlight) {
            // Passing true interrupts shards that are already running. Cancelling a finished
            // future has no effect.
            future.cancel(true);
        }
    }

    /**
     * One shard's extracted entries, as parallel key and element lists.
     */
    private static final class Shard {
        private final List<String> keys;
        private final List<IListElement<?>> elements;

        private Shard(List<String> keys, List<IListElement<?>> elements) {
            this.keys = keys;
            this.elements = elements;
        }

        private void drainInto(ISearchStorageBuilder<IListElement<?>> builder) {
            int count = keys.size();
            for (int i = 0; i < count; i++) {
                builder.put(keys.get(i), elements.get(i));
            }
        }
    }
}
