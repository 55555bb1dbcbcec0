/*
 * Loads JEI once in loadJei with the LoadTestPlugins switched on and a container screen open, and
 * keeps a snapshot of the log from that load. Each test then checks a recorded outcome of that
 * load, or calls PluginCaller.callOnPlugins directly with lambda plugins that throw, sleep or lock
 * to set off retry, stall and deadlock handling. The thread names CLIENT and WORKER show where
 * each call ran. Tests that set prinenia.stallReportSeconds clear it in finally so the others run
 * with the default.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mezz.jei.api.IModPlugin;
import mezz.jei.common.Internal;
import mezz.jei.library.load.PluginCaller;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4-J7, J10, J11, J29: one background JEI load with the test plugins, then dispatches from the client thread. */
class PluginLoadTest {
    /**
     * CLIENT is matched exactly; WORKER is a prefix matched with startsWith, since worker names
     * carry more after it.
     */
    private static final String CLIENT = "Render thread";
    private static final String WORKER = "prinenia Plugin Loader";
    private static LogCapture log;
    /**
     * Taken right after the load, so lines logged by later tests are not in it.
     */
    private static List<String> loadLines;

    @BeforeAll
    static void loadJei() {
        log = LogCapture.attach();
        LoadTestPlugins.enabled = true;
        Main.startClient();
        Main.loadMods();
        Main.joinWorld();
        Main.openContainerScreen();
        assertTrue(Main.tickUntil(() -> Internal.getOptionalJeiRuntime().isPresent(), 1200), "JEI did not load");
        // Waits up to 100 ticks for the chat notice without asserting;
        // finishedLoadIsAnnouncedInTheChat does the check.
        Main.tickUntil(() -> chat().stream().anyMatch(line -> line.startsWith("JEI loaded")), 100);
        loadLines = log.lines();
    }

    private static List<String> chat() {
        return Minecraft.getInstance().gui.getChat().getMessages().stream().map(c -> c.getString()).toList();
    }

    private static IModPlugin plugin(String name) {
        // IModPlugin works as a lambda here because getPluginUid is its only abstract method; the
        // uid is prinenia_test:name.
        return () -> ResourceLocation.fromNamespaceAndPath("prinenia_test", name);
    }

    @Test
    void asyncPluginsRunOnThePoolAndEachStageLogsItsCounts() {
        assertTrue(LoadTestPlugins.calls("probe:recipes").get(0).startsWith(WORKER));
        // Each stage must account for the ServiceLoader plugins plus one more.
        long plugins = 1 + ServiceLoader.load(IModPlugin.class).stream().count();
        // From a line ending "took X (3 inline, 5 async)", group 1 gives 3 and group 2 gives 5,
        // and 3 + 5 must equal the plugin total.
        Pattern stage = Pattern.compile(" took .* \\((\\d+) inline, (\\d+) async\\)$");
        int stages = 0;
        for (String line : loadLines) {
            Matcher m = stage.matcher(line);
            if (m.find()) {
                stages++;
                int inline = Integer.parseInt(m.group(1));
                int async = Integer.parseInt(m.group(2));
                assertEquals(plugins, inline + async, line);
                // Every stage line needs at least one client-thread plugin and one async plugin,
                // e.g. OptOut and Probe.
                assertTrue(inline >= 1 && async >= 1, line);
            }
        }
        // At least eight stage lines must match, so the loop cannot pass by finding none.
        assertTrue(stages >= 8, "stage lines: " + stages);
    }

    @Test
    void offThreadFailureIsRerunOnceOnTheClientThreadAndMarked() {
        List<String> calls = LoadTestPlugins.calls("flaky:recipes");
        // Flaky fails on the worker and succeeds on the rerun, giving exactly two calls; once it
        // is marked incompatible, its advanced phase runs only on the client thread.
        assertEquals(2, calls.size(), calls.toString());
        assertTrue(calls.get(0).startsWith(WORKER), calls.toString());
        assertEquals(CLIENT, calls.get(1));
        assertTrue(AsyncPluginSupport.isIncompatible(LoadTestPlugins.Flaky.instance));
        assertEquals(List.of(CLIENT), LoadTestPlugins.calls("flaky:advanced"));
    }

    @Test
    void alreadyRegisteredFailureIsNotRerun() {
        // One call only: this failure gets no rerun, yet the plugin is still marked.
        assertEquals(1, LoadTestPlugins.calls("already:recipes").size());
        assertTrue(AsyncPluginSupport.isIncompatible(LoadTestPlugins.AlreadyRegistered.instance));
    }

    @Test
    void retryRulesAndPluginsThatRunAfterTheWorkers() {
        // The tconstruct:jei_plugin uid is expected to run on the client thread and last, after
        // the worker calls.
        IModPlugin tinkers = () -> ResourceLocation.fromNamespaceAndPath("tconstruct", "jei_plugin");
        IModPlugin missing = plugin("missing_class");
        IModPlugin racing = plugin("racing");
        List<String> calls = new CopyOnWriteArrayList<>();
        PluginCaller.callOnPlugins("Retry test", List.of(tinkers, missing, racing), p -> {
            calls.add(p.getPluginUid().getPath() + "@" + Thread.currentThread().getName());
            if (p == missing) {
                // A NoClassDefFoundError wrapped in a RuntimeException must be tried once only and
                // must mark the plugin incompatible.
                throw new RuntimeException(new NoClassDefFoundError("some/Missing"));
            }
            // racing fails only when it runs on a worker, so its client-thread rerun succeeds.
            if (p == racing && Thread.currentThread().getName().startsWith(WORKER)) {
                throw new java.util.ConcurrentModificationException();
            }
        });
        assertEquals(1, calls.stream().filter(call -> call.startsWith("missing_class@")).count(), calls.toString());
        assertTrue(AsyncPluginSupport.isIncompatible(missing));
        // A race is re-run on the client thread and, once that succeeds, not held against the plugin.
        assertTrue(calls.contains("racing@" + CLIENT), calls.toString());
        assertFalse(AsyncPluginSupport.isIncompatible(racing));
        assertEquals("jei_plugin@" + CLIENT, calls.get(calls.size() - 1), calls.toString());
    }

    @Test
    void optedOutPluginRunsOnTheClientThread() {
        assertEquals(List.of(CLIENT), LoadTestPlugins.calls("opt_out:recipes"));
        assertEquals(List.of(CLIENT), LoadTestPlugins.calls("opt_out:advanced"));
    }

    @Test
    void workerPluginSeesTheClientState() {
        assertNotNull(LoadTestPlugins.Probe.level);
        assertSame(Minecraft.getInstance().level, LoadTestPlugins.Probe.level);
        assertSame(Minecraft.getInstance().getConnection(), LoadTestPlugins.Probe.connection);
    }

    @Test
    void workerPollTaskDuringLoadRunsNothing() {
        // pollTask from the worker returned false, and the task it queued ran later on the client
        // thread.
        assertEquals(Boolean.FALSE, LoadTestPlugins.Probe.polled);
        assertEquals(CLIENT, LoadTestPlugins.Probe.queuedTaskThread);
    }

    @Test
    void executeFromWorkerDuringClientDispatchFailsAndIsRerunOnTheClient() {
        IModPlugin plugin = plugin("executor");
        List<String> threads = new CopyOnWriteArrayList<>();
        AtomicReference<Throwable> refused = new AtomicReference<>();
        AtomicReference<String> ran = new AtomicReference<>();
        PluginCaller.callOnPlugins("Executor test", List.of(plugin), p -> {
            threads.add(Thread.currentThread().getName());
            try {
                // From a worker, execute throws OffThreadClientExecutorException; the rethrow lets
                // the caller rerun the plugin on the client thread, where execute succeeds.
                Minecraft.getInstance().execute(() -> ran.set(Thread.currentThread().getName()));
            } catch (RuntimeException e) {
                refused.set(e);
                throw e;
            }
        });
        assertInstanceOf(RenderThreadGuard.OffThreadClientExecutorException.class, refused.get());
        assertEquals(2, threads.size(), threads.toString());
        assertTrue(threads.get(0).startsWith(WORKER), threads.toString());
        assertEquals(CLIENT, threads.get(1));
        assertEquals(CLIENT, ran.get());
        assertTrue(AsyncPluginSupport.isIncompatible(plugin));
    }

    @Test
    void stalledPluginIsReportedWithItsStackAndZeroTurnsTheWatchdogOff() {
        try {
            // A 1 s threshold against a 2.5 s sleep forces a report naming the uid, the phase, the
            // worker thread and the PluginLoadTest.sleep frame.
            System.setProperty("prinenia.stallReportSeconds", "1");
            PluginCaller.callOnPlugins("Stall test", List.of(plugin("sleepy")), p -> sleep());
            assertTrue(log.lines().stream().anyMatch(line -> line.contains("plugin prinenia_test:sleepy")
                    && line.contains("inside 'Stall test'") && line.contains(WORKER) && line.contains("PluginLoadTest.sleep")),
                    "no stall report");
            // 0 turns the watchdog off, so the second 2.5 s sleep must produce no report.
            System.setProperty("prinenia.stallReportSeconds", "0");
            PluginCaller.callOnPlugins("Quiet test", List.of(plugin("sleepy_quiet")), p -> sleep());
            assertFalse(log.contains("inside 'Quiet test'"), "reported although the watchdog is off");
        } finally {
            System.clearProperty("prinenia.stallReportSeconds");
        }
    }

    @Test
    void deadlockFormingAfterTheFirstStallReportIsLoggedOnce() {
        IModPlugin east = plugin("east");
        ReentrantLock eastLock = new ReentrantLock();
        ReentrantLock westLock = new ReentrantLock();
        // A barrier of two makes both plugins hold their own lock before either tries the other's,
        // so the two lock orders form a cycle.
        CyclicBarrier bothHoldOne = new CyclicBarrier(2);
        try {
            System.setProperty("prinenia.stallReportSeconds", "1");
            PluginCaller.callOnPlugins("Deadlock test", List.of(east, plugin("west")), p -> lockInOppositeOrder(
                    p == east ? eastLock : westLock, p == east ? westLock : eastLock, bothHoldOne));
            // Exactly one deadlock line is expected for this phase.
            assertEquals(1, log.count("JVM monitor deadlock during plugin phase 'Deadlock test'"), log.lines().toString());
        } finally {
            System.clearProperty("prinenia.stallReportSeconds");
        }
    }

    /** Once the first stall report has looked for a deadlock, takes its own lock, then waits 2.5 s for the other's. */
    private static void lockInOppositeOrder(ReentrantLock own, ReentrantLock other, CyclicBarrier bothHoldOne) {
        try {
            // Polls every 10 ms for the thread-dump line and gives up after 10 s, so a missing
            // report cannot hang the test.
            long deadline = System.currentTimeMillis() + 10_000;
            while (!log.contains("thread dump during plugin phase 'Deadlock test'") && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            Thread.sleep(200);
            own.lock();
            try {
                bothHoldOne.await();
                // The timed tryLock breaks the cycle after 2.5 s; each thread then releases its
                // own lock in finally.
                if (other.tryLock(2500, TimeUnit.MILLISECONDS)) {
                    other.unlock();
                }
            } finally {
                own.unlock();
            }
        } catch (InterruptedException | BrokenBarrierException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void finishedLoadIsAnnouncedInTheChat() {
        // Matches the notifier's one-decimal seconds, e.g. "JEI loaded in 3.4 s".
        assertTrue(chat().stream().anyMatch(line -> line.matches("JEI loaded in \\d+\\.\\d s")), chat().toString());
    }

    @Test
    void driftedRecipeManagerIsPutBackToTheSyncedSet() {
        // Drifter cut the manager to one recipe in the subtypes phase; seeing the full synced
        // count in the recipe phase shows it was put back.
        assertEquals(Main.serverRecipes().size(), LoadTestPlugins.Drifter.recipesSeen);
        // The log names the number restored, 7 here, taken from the synced set.
        assertTrue(loadLines.stream().anyMatch(line -> line.contains("restoring 7 synced recipes")));
    }
}
