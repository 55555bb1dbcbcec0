/*
 * Loads the mods, takes the three worker pools, and occupies one plugin worker with a long sleep.
 * It then posts a server-stopping event and checks that the pools shut down, that the sleeping
 * task was ended, and that a later getter call returns a new pool.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.main.Main;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

/** J28: a stopping server shuts the worker pools down; later work gets fresh pools. */
class ServerStoppingTest {

    @Test
    void serverStoppingShutsThePoolsDown() throws Exception {
        Main.loadMods();
        ExecutorService plugins = AsyncPluginSupport.getExecutor();
        ExecutorService startup = AsyncPluginSupport.getStartupExecutor();
        ExecutorService search = AsyncPluginSupport.getSearchBuildExecutor();
        CountDownLatch started = new CountDownLatch(1);
        // A task that sleeps for a minute keeps the pool busy, so it can only count as terminated
        // if shutdown interrupts the task.
        Future<?> busy = plugins.submit(() -> {
            started.countDown();
            Thread.sleep(60_000);
            return null;
        });
        // Waiting for the latch guarantees the task is running before the event is posted.
        assertTrue(started.await(10, TimeUnit.SECONDS));

        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());

        assertTrue(plugins.isTerminated() && startup.isShutdown() && search.isShutdown());
        // An interrupted sleep throws InterruptedException inside the task, and Future.get reports
        // that as an ExecutionException.
        assertThrows(ExecutionException.class, () -> busy.get(1, TimeUnit.SECONDS));
        assertNotSame(plugins, AsyncPluginSupport.getExecutor());
    }
}
