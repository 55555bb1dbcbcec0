package dev.prinenia;

import dev.prinenia.api.IAsyncCompatiblePlugin;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mezz.jei.api.IModPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AsyncPluginSupport {

    private static final Logger LOGGER = LogManager.getLogger();

    /// Plugins known to break on an off-thread dispatch. Identity-based and
    /// thread-safe. Cleared on [#shutdown] and [#clearIncompatible].
    private static final Set<IModPlugin> INCOMPATIBLE =
            Collections.newSetFromMap(Collections.synchronizedMap(new IdentityHashMap<>()));

    private static volatile ExecutorService executor;

    /// Single worker for startup tasks, kept separate from [#executor].
    private static volatile ExecutorService startupExecutor;

    /// Pool for building JEI search state, kept separate from [#executor].
    private static volatile ExecutorService searchBuildExecutor;

    /// A [ThreadPoolExecutor] that wraps every task with the game classloader
    /// (see [WorkerEnvironment#wrapLoader]), so tasks submitted to the pool
    /// resolve mod classes.
    private static final class ContextExecutor extends ThreadPoolExecutor {
        private ContextExecutor(int threads, ThreadFactory factory) {
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past threads; extra tasks wait in the queue. With core timeout enabled, idle workers
            // exit after 30 seconds.
            super(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        }

        @Override
        public void execute(Runnable command) {
            // Wrapping in execute also covers submit and CompletableFuture, because both hand
            // their tasks to execute.
            super.execute(WorkerEnvironment.wrapLoader(command));
        }
    }

    private static ThreadFactory workerFactory(String namePrefix) {
        return r -> {
            Thread t = new Thread(WorkerEnvironment.workerThreadGroup(), r, namePrefix);
            // Daemon threads, so idle workers do not keep the JVM alive.
            t.setDaemon(true);
            ClassLoader gameLoader = WorkerEnvironment.gameClassLoader();
            if (gameLoader != null) {
                t.setContextClassLoader(gameLoader);
            }
            return t;
        };
    }

    /// Returns the Plugin Executor, creating it lazily.
    public static ExecutorService getExecutor() {
        ExecutorService current = executor;
        // Double-checked on a volatile field. A pool that has been shut down is replaced rather
        // than reused, so getters still work after shutdown.
        if (current == null || current.isShutdown()) {
            synchronized (AsyncPluginSupport.class) {
                current = executor;
                if (current == null || current.isShutdown()) {
                    // Capture the worker environment before the workers exist.
                    WorkerEnvironment.capture();
                    ThreadPoolExecutor pool = new ContextExecutor(
                            AsyncConfig.getThreadCount(), workerFactory("prinenia Plugin Loader"));
                    pool.allowCoreThreadTimeOut(true);
                    executor = pool;
                    current = pool;
                }
            }
        }
        return current;
    }

    /// The single-thread worker for startup tasks, created lazily.
    public static ExecutorService getStartupExecutor() {
        ExecutorService current = startupExecutor;
        if (current == null || current.isShutdown()) {
            synchronized (AsyncPluginSupport.class) {
                current = startupExecutor;
                if (current == null || current.isShutdown()) {
                    WorkerEnvironment.capture();
                    ThreadPoolExecutor pool = new ContextExecutor(1, workerFactory("prinenia Startup"));
                    pool.allowCoreThreadTimeOut(true);
                    startupExecutor = pool;
                    current = pool;
                }
            }
        }
        return current;
    }

    /// The multi-thread worker for search building, created lazily.
    public static ExecutorService getSearchBuildExecutor() {
        ExecutorService current = searchBuildExecutor;
        if (current == null || current.isShutdown()) {
            synchronized (AsyncPluginSupport.class) {
                current = searchBuildExecutor;
                if (current == null || current.isShutdown()) {
                    WorkerEnvironment.capture();
                    ThreadPoolExecutor pool = new ContextExecutor(
                            AsyncConfig.getThreadCount(), workerFactory("prinenia Search Build"));
                    pool.allowCoreThreadTimeOut(true);
                    searchBuildExecutor = pool;
                    current = pool;
                }
            }
        }
        return current;
    }

    /// Whether a plugin should run on the Plugin Executor. Off-thread
    /// dispatch is the default; a plugin opts out by implementing
    /// [IAsyncCompatiblePlugin] and returning false, or is pulled out
    /// once marked incompatible.
    public static boolean isAsyncCapable(IModPlugin plugin) {
        if (isIncompatible(plugin)) {
            return false;
        }
        if (plugin instanceof IAsyncCompatiblePlugin asyncCompatible) {
            return asyncCompatible.canExecuteAsync();
        }
        return true;
    }

    public static boolean isIncompatible(IModPlugin plugin) {
        return INCOMPATIBLE.contains(plugin);
    }

    /// Whether mod loading has not completed yet.
    private static volatile boolean modLoading = true;

    public static boolean isModLoading() {
        return modLoading;
    }

    /// Marks mod loading as finished.
    public static void finishModLoading() {
        modLoading = false;
    }

    /// Pulls a plugin out of off-thread dispatch for the rest of this session.
    /// No-op after the first failure so the set and the log reflect the first
    /// trap, not its repeats.
    public static void markIncompatible(IModPlugin plugin, String step) {
        // add returns false for an already-marked plugin, so only the first failure is logged.
        if (INCOMPATIBLE.add(plugin)) {
            LOGGER.warn("Plugin {} failed off the main thread during {} ({}); it will not be"
                    + " dispatched off-thread again.",
                    plugin.getPluginUid(), step, plugin.getClass().getName());
        }
    }

    /// Forgets all incompatibility evidence.
    public static void clearIncompatible() {
        INCOMPATIBLE.clear();
    }

    public static void shutdown() {
        ExecutorService current;
        ExecutorService currentStartup;
        ExecutorService currentSearchBuild;
        // Fields are nulled under the lock, then the pools are stopped outside it, so the waits of
        // up to 5 seconds each do not hold the class lock.
        synchronized (AsyncPluginSupport.class) {
            current = executor;
            executor = null;
            currentStartup = startupExecutor;
            startupExecutor = null;
            currentSearchBuild = searchBuildExecutor;
            searchBuildExecutor = null;
        }
        // Clearing here lets the next session retry every plugin off-thread.
        INCOMPATIBLE.clear();
        shutdown(current, "plugin loader");
        shutdown(currentStartup, "startup");
        shutdown(currentSearchBuild, "search build");
    }

    private static void shutdown(ExecutorService service, String what) {
        if (service == null || service.isShutdown()) {
            return;
        }
        // shutdownNow interrupts running tasks and drops queued ones.
        service.shutdownNow();
        try {
            if (!service.awaitTermination(5, TimeUnit.SECONDS)) {
                LOGGER.warn("Async {} did not terminate in time", what);
            }
        } catch (InterruptedException e) {
            // The restored interrupt makes the remaining awaitTermination calls throw at once.
            // Later pools are still sent shutdownNow but are not waited on.
            Thread.currentThread().interrupt();
        }
    }
}
