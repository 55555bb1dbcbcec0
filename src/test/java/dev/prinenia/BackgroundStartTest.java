/*
 * Integration tests, run in declared order against one client started once in start(), that hold
 * JEI's load on StartTestPlugin to check three cases: ticking during the load, abandonment when
 * the world is left mid-load, and restart when it is rejoined. close() blocks the plugin,
 * awaitReached() waits until the load is held there, and open() releases it. leave() runs after
 * every test: it reopens the gate, waits out any load and leaves the world, so each test begins
 * with no world.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import mezz.jei.common.Internal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** J3: JEI's start runs on the startup worker while the client ticks; a stop mid-load abandons it; a second start restarts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackgroundStartTest {
    /**
     * Counts ClientTickEvent.Post firings across all tests; tests only compare a before and after
     * value.
     */
    private static final AtomicInteger TICKS = new AtomicInteger();
    private static LogCapture log;

    @BeforeAll
    static void start() {
        // Attached once for the class, so its lines pile up across tests and contains() can also
        // match lines from earlier tests.
        log = LogCapture.attach();
        // One plugin worker: while the test plugin holds it, the rest of its stage waits in the queue.
        System.setProperty("prinenia.threads", "1");
        // Switched on before the mods load so the plugin can hold the load from the first join.
        StartTestPlugin.enabled = true;
        Main.startClient();
        Main.loadMods();
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> TICKS.incrementAndGet());
    }

    @AfterEach
    void leave() {
        // Opens the gate first, otherwise a held load would never finish and the wait below would
        // run out after 600 ticks.
        StartTestPlugin.open();
        Main.tickUntil(() -> !JeiLoadProgress.isLoading(), 600);
        Main.leaveWorld();
        Main.tick();
    }

    /**
     * A runtime alone is not enough: the load must also have stopped running.
     */
    private static boolean loaded() {
        return Internal.getOptionalJeiRuntime().isPresent() && !JeiLoadProgress.isLoading();
    }

    @Test
    @Order(1)
    void loadRunsOnTheStartupWorkerWhileTheClientTicks() {
        StartTestPlugin.close();
        Main.joinWorld();
        StartTestPlugin.awaitReached();
        // Five ticks must raise the counter by exactly five while the plugin still blocks the
        // load, which shows the client thread keeps ticking.
        int before = TICKS.get();
        for (int i = 0; i < 5; i++) {
            Main.tick();
        }
        assertEquals(before + 5, TICKS.get());
        assertTrue(JeiLoadProgress.isLoading(), "the load is held by the test plugin");
        StartTestPlugin.open();
        assertTrue(Main.tickUntil(BackgroundStartTest::loaded, 600), "JEI did not load");
        // loggedOn needs the exact message on the exact thread, here the startup worker's name.
        assertTrue(log.loggedOn("prinenia Startup", "Registering recipes..."), log.lines().toString());
        assertTrue(log.loggedOn("prinenia Startup", "JEI started"), log.lines().toString());
    }

    private static long notices() {
        // Counts chat lines from JeiLoadNotifier, whose text starts with "JEI loaded".
        return Minecraft.getInstance().gui.getChat().getMessages().stream().filter(c -> c.getString().startsWith("JEI loaded")).count();
    }

    @Test
    @Order(2)
    void stopMidLoadAbandonsIt() {
        StartTestPlugin.close();
        long notices = notices();
        Main.joinWorld();
        StartTestPlugin.awaitReached();
        // With one plugin thread held by the test plugin, the other tasks of its stage wait in the
        // queue, so a non-empty queue shows the load is stopped partway.
        assertFalse(((ThreadPoolExecutor) AsyncPluginSupport.getExecutor()).getQueue().isEmpty(), "the held stage has queued tasks");
        // The world is left while the load is held and only then released, so the worker resumes
        // into a stopped load.
        Main.leaveWorld();
        StartTestPlugin.open();
        assertTrue(Main.tickUntil(() -> !JeiLoadProgress.isLoading(), 600));
        Main.tick();
        assertFalse(Internal.getOptionalJeiRuntime().isPresent(), "the abandoned pass left no runtime");
        assertNull(Minecraft.getInstance().level, "the left world was written back");
        assertNull(Minecraft.getInstance().player, "the left world was written back");
        // The notice count must not change: the abandoned load announces nothing.
        assertEquals(notices, notices(), "a notice for the left world");
        assertFalse(JeiLoadProgress.failed(), "a stopped load is abandoned, not failed");
        assertFalse(JeiLoadProgress.isGuiReady());
        assertTrue(log.contains("JEI stopped"));
    }

    @Test
    @Order(3)
    void secondStartMidLoadRestartsIt() {
        StartTestPlugin.close();
        // Expects two recipe registrations: one from the pass cut off by leaving and one from the
        // restarted pass.
        int calls = StartTestPlugin.recipeCalls.size();
        Main.joinWorld();
        StartTestPlugin.awaitReached();
        Main.leaveWorld();
        Main.joinWorld();
        StartTestPlugin.open();
        assertTrue(Main.tickUntil(BackgroundStartTest::loaded, 600), "JEI did not load");
        // The counter text "(1/4)" marks the first restart.
        assertTrue(log.contains("restarting (1/4)"), log.lines().toString());
        assertEquals(calls + 2, StartTestPlugin.recipeCalls.size(), "one recipe registration per pass");
    }
}
