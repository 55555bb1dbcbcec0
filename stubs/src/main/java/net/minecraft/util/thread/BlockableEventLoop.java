// Stand-in for Minecraft (not the real game): a thread's task queue; other threads queue work, its own thread runs it.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private static final Logger LOGGER = LogManager.getLogger();

    private final String name;
    private final Queue<R> pendingRunnables = new ConcurrentLinkedQueue<>();

    protected BlockableEventLoop(String name) {
        this.name = name;
    }

    protected abstract R wrapRunnable(Runnable runnable);

    protected abstract Thread getRunningThread();

    public String name() {
        return name;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == getRunningThread();
    }

    /** Off the loop's thread work is queued; on it, it runs at once. */
    protected boolean scheduleExecutables() {
        return !isSameThread();
    }

    public <V> CompletableFuture<V> submit(Supplier<V> supplier) {
        return scheduleExecutables() ? CompletableFuture.supplyAsync(supplier, this) : CompletableFuture.completedFuture(supplier.get());
    }

    public CompletableFuture<Void> submit(Runnable task) {
        if (scheduleExecutables()) {
            return CompletableFuture.runAsync(task, this);
        }
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    public void executeBlocking(Runnable task) {
        if (!isSameThread()) {
            submit(task).join();
        } else {
            task.run();
        }
    }

    public void tell(R task) {
        pendingRunnables.add(task);
        LockSupport.unpark(getRunningThread());
    }

    @Override
    public void execute(Runnable task) {
        if (scheduleExecutables()) {
            tell(wrapRunnable(task));
        } else {
            task.run();
        }
    }

    public void runAllTasks() {
        while (pollTask()) {
        }
    }

    /** Runs the next queued task; false when the queue was empty. */
    public boolean pollTask() {
        // Takes the head task with no check, unlike Minecraft, which first asks an abstract
        // shouldRun and leaves the task queued while it answers false.
        R task = pendingRunnables.poll();
        if (task == null) {
            return false;
        }
        doRunTask(task);
        return true;
    }

    /** Runs queued tasks until the condition holds. */
    public void managedBlock(BooleanSupplier isDone) {
        while (!isDone.getAsBoolean()) {
            if (!pollTask()) {
                waitForTasks();
            }
        }
    }

    protected void waitForTasks() {
        Thread.yield();
        LockSupport.parkNanos("waiting for tasks", 100_000L);
    }

    protected void doRunTask(R task) {
        try {
            task.run();
        } catch (Exception e) {
            LOGGER.fatal("Error executing task on {}", name(), e);
        }
    }
}
