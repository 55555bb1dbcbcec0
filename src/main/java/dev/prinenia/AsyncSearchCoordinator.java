package dev.prinenia;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;

/// Runs at most one ingredient list filter worker at a time; a filter change
/// while one is running is queued as a single follow-up.
public final class AsyncSearchCoordinator {

    private final Object gate = new Object();
    private final AtomicLong generation = new AtomicLong();
    private final AtomicLong listGeneration = new AtomicLong();
    private volatile String submittedFilter = "";
    private volatile boolean stale = true;
    private volatile CompletableFuture<?> pending;
    private boolean running;
    private boolean completed;
    private boolean followUp;
    private long launches;
    private String followFilter;
    private Supplier<?> followTask;
    private BiConsumer<Long, Object> followDone;

    public void submit(
            String filterText,
            Supplier<?> task,
            BiConsumer<Long, Object> onDone) {
        String requested = filterText == null ? "" : filterText;
        synchronized (gate) {
            // A repeat of the current filter is ignored only while its result is still valid,
            // whether it is running or finished.
            boolean sameCompleted = requested.equals(submittedFilter)
                    && !stale
                    && (running || completed);
            if (sameCompleted) {
                return;
            }
            // Only the newest follow-up is kept; earlier queued ones are overwritten. Setting
            // stale keeps the running result from being marked completed.
            if (running) {
                stale = true;
                followUp = true;
                followFilter = requested;
                followTask = task;
                followDone = onDone;
                return;
            }
            launch(requested, task, onDone);
        }
    }

    private void launch(
            String filterText,
            Supplier<?> task,
            BiConsumer<Long, Object> onDone) {
        stale = false;
        completed = false;
        followUp = false;
        followTask = null;
        followDone = null;
        submittedFilter = filterText;
        running = true;
        // Every launch takes a new list generation. onDone receives it so the caller can check
        // isCurrent after a later launch, invalidate or reset.
        long myGeneration = listGeneration.incrementAndGet();
        long myLaunch = ++launches;
        ExecutorService executor = AsyncPluginSupport.getExecutor();
        CompletableFuture<Object> future =
                CompletableFuture.supplyAsync(() -> {
                    Throwable error = null;
                    try {
                        Object result = task.get();
                        // onDone runs on the worker before finish, even when the result has
                        // already gone stale.
                        onDone.accept(myGeneration, result);
                        return result;
                    } catch (Throwable throwable) {
                        error = throwable;
                        if (throwable instanceof RuntimeException runtime) {
                            throw runtime;
                        }
                        if (throwable instanceof Error fatal) {
                            throw fatal;
                        }
                        throw new IllegalStateException(throwable);
                    } finally {
                        // Runs in finally so running is cleared even when the task throws.
                        // Otherwise every later submit would be parked as a follow-up with no
                        // worker left to launch it.
                        finish(myLaunch, error);
                    }
                }, executor);
        pending = future;
    }

    private void finish(long myLaunch, Throwable error) {
        synchronized (gate) {
            // After a reset a newer worker may be running; this one no longer owns the state.
            if (myLaunch != launches) {
                return;
            }
            running = false;
            if (error != null) {
                stale = true;
                completed = false;
                LogManager.getLogger(AsyncSearchCoordinator.class)
                        .warn("prinenia: ingredient list filter failed", error);
            } else if (!stale) {
                completed = true;
            }
            boolean hasFollowUp = followUp
                    && followTask != null
                    && followDone != null
                    && followFilter != null;
            // Launched inside the gate, so a newer submit from another thread cannot run before
            // it and be parked behind it.
            if (hasFollowUp) {
                launch(followFilter, followTask, followDone);
            }
        }
    }

    public boolean isPending() {
        synchronized (gate) {
            if (running) {
                return true;
            }
        }
        CompletableFuture<?> current = pending;
        return current != null && !current.isDone();
    }

    /// Whether a completed worker still represents the latest
    /// invalidation of the client ingredient list.
    public boolean isCurrent(long myGeneration) {
        return listGeneration.get() == myGeneration;
    }

    /// Invalidates any completed filter result. A running worker is allowed
    /// to finish, but a later submission with the same filter text must not
    /// trust it.
    public void invalidate() {
        synchronized (gate) {
            stale = true;
            completed = false;
            listGeneration.incrementAndGet();
        }
    }

    public void reset() {
        synchronized (gate) {
            stale = true;
            completed = false;
            // Clearing running lets a new submit launch while an earlier worker may still be
            // running; their results are told apart by generation, and the earlier worker's
            // finish leaves the new one's state alone.
            running = false;
            followUp = false;
            followTask = null;
            followDone = null;
            pending = null;
            listGeneration.incrementAndGet();
        }
    }

    /// Separate single-flight slot for building the ingredient index.
    private final Object indexLock = new Object();
    private volatile CompletableFuture<?> pendingIndex;

    public void submitIndex(Supplier<?> task, Consumer<Object> onDone) {
        synchronized (indexLock) {
            CompletableFuture<?> current = pendingIndex;
            if (current != null && !current.isDone()) {
                // A request made while a build runs is dropped, not queued.
                return; // an index build is already running
            }
            long myGeneration = generation.incrementAndGet();
            pendingIndex = CompletableFuture.supplyAsync(() -> {
                Object result = task.get();
                if (myGeneration == generation.get()) {
                    onDone.accept(result);
                }
                return result;
            }, AsyncPluginSupport.getExecutor());
            // fire-and-forget: a build failure is logged, not surfaced as unhandled.
            pendingIndex.exceptionally(t -> {
                LogManager.getLogger(AsyncSearchCoordinator.class)
                        .warn("prinenia: ingredient index build failed", t);
                return null;
            });
        }
    }

    public boolean isIndexPending() {
        CompletableFuture<?> current = pendingIndex;
        return current != null && !current.isDone();
    }

    public List<String> describeState() {
        return List.of(
                "generation=" + generation.get(),
                "listGeneration=" + listGeneration.get(),
                "submittedFilter=" + submittedFilter,
                "stale=" + stale,
                "pending=" + isPending()
        );
    }

}
