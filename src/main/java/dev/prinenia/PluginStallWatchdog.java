/*
 * Reports JEI plugin callbacks that run longer than a configured interval, without changing or
 * stopping them. begin creates one Watch per plugin phase, or returns a shared inert watch when
 * the interval is zero or less. Callers mark each plugin as dispatched, started on a thread and
 * finished, then close the watch when the phase ends. Each live watch schedules a repeating report
 * on one shared daemon thread. The report logs each long-running callback with its stack and lock
 * state, dumps all threads, and logs a JVM deadlock at most once per phase.
 */
package dev.prinenia;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import mezz.jei.api.IModPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Diagnoses JEI plugin callbacks that are still running after the configured
 * stall interval.
 *
 * <p>The watchdog is observational: when enabled, it logs the late callback
 * with a stack trace and includes the current JVM lock-owner graph.</p>
 */
public final class PluginStallWatchdog {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Shared inert watch: its map, reporter and flag are null, so every callback and close on it
     * returns at once and no scheduler thread is started for it.
     */
    private static final Watch DISABLED = new Watch();
    private static volatile ScheduledExecutorService scheduler;

    private PluginStallWatchdog() {
    }

    public static Watch begin(String phase) {
        int seconds = AsyncConfig.stallReportSeconds();
        // A setting of zero or less turns the watchdog off. For example, 30 gives reportAfterMs
        // 30000, and the first report runs 30 s after begin.
        if (seconds <= 0) return DISABLED;
        return new Watch(phase, TimeUnit.SECONDS.toMillis(seconds));
    }

    /**
     * Creates the single scheduler lazily with double-checked locking. The volatile read skips the
     * lock once the scheduler exists, and the second null check under the lock stops two racing
     * watches from each building an executor.
     */
    private static ScheduledExecutorService scheduler() {
        ScheduledExecutorService current = scheduler;
        if (current != null) return current;
        synchronized (PluginStallWatchdog.class) {
            if (scheduler == null) {
                // One daemon thread serves every watch, so a pending report never keeps the JVM
                // alive; the context loader is set to this mod's loader for the report code.
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, task -> {
                    Thread thread = new Thread(task, "prinenia Stall Watchdog");
                    thread.setDaemon(true);
                    thread.setContextClassLoader(PluginStallWatchdog.class.getClassLoader());
                    return thread;
                });
                // Cancelled reporters are removed from the queue immediately, so closed watches
                // are not held there until their next due time.
                executor.setRemoveOnCancelPolicy(true);
                scheduler = executor;
            }
            return scheduler;
        }
    }

    public static final class Watch implements AutoCloseable {

        private final String phase;
        private final long reportAfterMs;
        /**
         * Keyed by identity, so distinct plugin objects are tracked apart even if they compare
         * equal. The map is synchronized because plugin callbacks and the report thread use it
         * concurrently.
         */
        private final Map<IModPlugin, Entry> inFlight;
        private final ScheduledFuture<?> reporter;
        private final AtomicBoolean deadlockLogged;

        private Watch() {
            this.phase = "disabled";
            this.reportAfterMs = 0L;
            this.inFlight = null;
            this.reporter = null;
            this.deadlockLogged = null;
        }

        private Watch(String phase, long reportAfterMs) {
            this.phase = phase;
            this.reportAfterMs = reportAfterMs;
            this.inFlight = Collections.synchronizedMap(new IdentityHashMap<>());
            this.deadlockLogged = new AtomicBoolean();
            // Uses fixed delay: the next report is due reportAfterMs after the previous one ends,
            // so a slow thread dump cannot make runs pile up.
            this.reporter = scheduler().scheduleWithFixedDelay(
                    this::report, reportAfterMs, reportAfterMs, TimeUnit.MILLISECONDS);
        }

        public void dispatched(IModPlugin plugin) {
            if (inFlight == null) return;
            // A plugin enters the map with no thread, and the report counts it as queued.
            // putIfAbsent keeps the first entry if the same plugin is dispatched twice.
            inFlight.putIfAbsent(plugin, new Entry());
        }

        public void started(IModPlugin plugin, Thread thread) {
            if (inFlight == null) return;
            Entry entry = inFlight.get(plugin);
            // A start for a plugin that was never dispatched, or has already finished, finds no
            // entry and is ignored.
            if (entry != null) entry.start(thread);
        }

        public void finished(IModPlugin plugin) {
            // Removing the entry means a later started call for the same plugin is ignored and the
            // plugin drops out of every report.
            if (inFlight != null) inFlight.remove(plugin);
        }

        private void report() {
            // Everything is caught because an exception escaping a scheduleWithFixedDelay task
            // cancels all of its later runs.
            try {
                long now = System.nanoTime();
                List<Stalled> stalled = new ArrayList<>();
                int queued = 0;
                // Iterating a synchronized map's views requires holding the map's own lock. Only
                // the snapshot is taken under it; the slow logging runs after the lock is
                // released.
                synchronized (inFlight) {
                    for (Map.Entry<IModPlugin, Entry> item : inFlight.entrySet()) {
                        Entry entry = item.getValue();
                        Thread thread = entry.thread();
                        if (thread == null) {
                            queued++;
                            continue;
                        }
                        long elapsed = entry.elapsedMillis(now);
                        // One second of slack, so a callback just short of the interval is still reported.
                        if (elapsed + 1000L >= reportAfterMs) {
                            // With reportAfterMs 30000, a callback 29200 ms in gives 30200, so it
                            // is listed; one at 28500 ms waits for the next report.
                            stalled.add(new Stalled(item.getKey(), thread, elapsed));
                        }
                    }
                }
                if (stalled.isEmpty()) return;

                // Sorted so the longest-running callbacks are logged first.
                stalled.sort(Comparator.comparingLong(Stalled::elapsedMillis).reversed());
                LOGGER.warn("prinenia: plugin phase '{}' has not finished; {} plugin callback(s) are still running "
                                + "and {} are queued",
                        phase, stalled.size(), queued);

                ThreadMXBean threads = ManagementFactory.getThreadMXBean();
                for (Stalled item : stalled) logStalled(threads, item);
                logAllThreads(threads);
                // Each report looks again until a deadlock has been logged, then stays quiet for this phase.
                if (!deadlockLogged.get() && logDeadlocks(threads)) deadlockLogged.set(true);
            } catch (Throwable t) {
                LOGGER.warn("prinenia: could not report the stalled plugin phase '{}'", phase, t);
            }
        }

        private void logStalled(ThreadMXBean threads, Stalled item) {
            Thread thread = item.thread();
            // Integer division truncates, so 29950 ms is shown as 29 s.
            long elapsedSeconds = item.elapsedMillis() / 1000L;
            String pluginUid = String.valueOf(item.plugin().getPluginUid());

            StringBuilder stack = new StringBuilder();
            // The stack is captured at report time, so it shows where the callback is while this
            // line is being built.
            for (StackTraceElement element : thread.getStackTrace()) {
                stack.append("\n\tat ").append(element);
            }

            // The lock fields come from this query; null means the thread has already ended, and
            // then the owner is logged as unavailable.
            ThreadInfo info = threads.getThreadInfo(thread.getId(), Integer.MAX_VALUE);
            String owner = info == null ? "unavailable" : describeOwner(info);
            LOGGER.warn("prinenia: plugin {} ({}) has been inside '{}' for {}s on thread '{}' (state {}, {}){}",
                    pluginUid, item.plugin().getClass().getName(), phase, elapsedSeconds,
                    thread.getName(), thread.getState(), owner, stack);
        }

        private static String describeOwner(ThreadInfo info) {
            if (info.getLockOwnerName() != null) {
                return "blocked on " + info.getLockName() + " owned by thread '" + info.getLockOwnerName() + "'";
            }
            if (info.getLockName() != null) {
                return "waiting on " + info.getLockName();
            }
            return "not waiting on a monitor";
        }

        private void logAllThreads(ThreadMXBean threads) {
            // Monitor and synchronizer ownership are both requested, and each stack is cut to 64
            // frames to bound the size of the dump.
            ThreadInfo[] infos = threads.getThreadInfo(threads.getAllThreadIds(), true, true, 64);
            StringBuilder dump = new StringBuilder();
            for (ThreadInfo info : infos) {
                // A null slot is a thread that ended between listing the ids and reading their
                // info.
                if (info != null) appendThread(dump, info);
            }
            LOGGER.warn("prinenia: thread dump during plugin phase '{}':{}", phase, dump);
        }

        /** Logs the deadlocked threads, if any; returns whether a deadlock was logged. */
        private boolean logDeadlocks(ThreadMXBean threads) {
            long[] deadlocked = threads.findDeadlockedThreads();
            // findDeadlockedThreads returns null when it finds no cycle; an empty array is treated
            // the same way.
            if (deadlocked == null || deadlocked.length == 0) return false;
            ThreadInfo[] infos = threads.getThreadInfo(deadlocked, true, true);
            StringBuilder report = new StringBuilder();
            for (ThreadInfo info : infos) {
                if (info != null) appendThread(report, info);
            }
            LOGGER.warn("prinenia: JVM monitor deadlock during plugin phase '{}':{}", phase, report);
            return true;
        }

        private static void appendThread(StringBuilder report, ThreadInfo info) {
            report.append("\n\"").append(info.getThreadName()).append("\" ").append(info.getThreadState());
            if (info.getLockName() != null) {
                report.append(" on ").append(info.getLockName());
                if (info.getLockOwnerName() != null) {
                    report.append(" owned by \"").append(info.getLockOwnerName()).append('"');
                }
            }
            for (StackTraceElement element : info.getStackTrace()) {
                report.append("\n\tat ").append(element);
            }
        }

        @Override
        public void close() {
            if (inFlight != null) inFlight.clear();
            // cancel(false) lets a report that is already running finish instead of interrupting
            // its thread. On the inert watch both fields are null, so close does nothing.
            if (reporter != null) reporter.cancel(false);
        }
    }

    /**
     * Per-callback timing. The thread stays null until started, and until then startedAtNanos is
     * 0, which elapsedMillis reports as 0 ms.
     */
    private static final class Entry {

        private volatile Thread thread;
        private volatile long startedAtNanos;

        private void start(Thread thread) {
            this.thread = thread;
            this.startedAtNanos = System.nanoTime();
        }

        private Thread thread() {
            return thread;
        }

        private long elapsedMillis(long now) {
            // The thread is written before the start time, so a report that falls between the two
            // writes sees 0 ms rather than a huge value measured from 0.
            return startedAtNanos == 0L ? 0L : TimeUnit.NANOSECONDS.toMillis(now - startedAtNanos);
        }
    }

    /**
     * Immutable snapshot of one late callback, taken under the map lock so the logging can run
     * after the lock is released.
     */
    private record Stalled(IModPlugin plugin, Thread thread, long elapsedMillis) {
    }
}
