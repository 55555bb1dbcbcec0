package dev.prinenia;

import dev.prinenia.compat.JeiCaches;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;

/**
 * Thread-safe view of the currently running JEI load, read by the splash and
 * by code that has to know whether the load is still in progress.
 *
 * Progress follows the registration stage that is running, out of
 * {@link #EXPECTED_STAGES} expected stages, rather than one opaque bar.
 *
 * A failed attempt is remembered until the next attempt starts.
 */
public final class JeiLoadProgress {

    /**
     * Denominator of fraction(). If more stages than this start, the bar stops at the 0.99 cap
     * instead of going past it.
     */
    private static final int EXPECTED_STAGES = 17;

    /**
     * Counts beginStage calls in this attempt. The newest of them is the stage still running.
     */
    private static final AtomicInteger stagesStarted = new AtomicInteger();
    private static final AtomicInteger stageDone = new AtomicInteger();
    /**
     * Starts at 1 so fraction() never divides by zero before the first stage begins.
     */
    private static final AtomicInteger stageTotal = new AtomicInteger(1);

    /**
     * {@link #loading} says the load is still running. {@link #guiReady} is
     * set once the GUI registration has been attached.
     */
    private static volatile boolean loading;
    private static volatile boolean failed;
    private static volatile boolean guiReady;
    private static volatile boolean buildingDeferredSearch;
    private static volatile Runnable deferredHeavySearch;
    /** True when listening was noted while the load was running. */
    private static volatile boolean listeningDuringLoad;
    /** True when a restart was requested for after the load. */
    private static volatile boolean restartAfterLoad;
    /** True when a stop was requested while the load was running. */
    private static volatile boolean stopAfterLoad;
    /** Label of the current stage. */
    private static volatile String stage = "Starting JEI";
    private static volatile String failure = "JEI failed to load";
    /** The pool thread driving the running attempt, or null between attempts. */
    private static volatile Thread worker;
    /** Registration deferred from the load thread; attached on the client thread. */
    private static volatile Runnable deferredGui;
    private static volatile Method scheduleClient;
    private static volatile Method announceMethod;
    private static volatile long startedAtNanos;

    private JeiLoadProgress() {
    }

    public static boolean isLoading() {
        return loading;
    }

    /** True while the splash or a failure should be shown. */
    public static boolean isVisible() {
        // Stays visible after the load ends while a deferred GUI registration still waits for the
        // client thread.
        return loading || failed || deferredGui != null;
    }

    public static boolean isGuiReady() {
        return guiReady;
    }

    /** True on the startup worker itself. */
    public static boolean isStartupThread() {
        return Thread.currentThread() == worker;
    }

    /**
     * Resets every flag and staging cache before the work is submitted, so readers never mix state
     * from the previous attempt with this one.
     */
    public static void begin(Runnable work) {
        loading = true;
        failed = false;
        guiReady = false;
        buildingDeferredSearch = false;
        deferredHeavySearch = null;
        listeningDuringLoad = false;
        restartAfterLoad = false;
        stopAfterLoad = false;
        deferredGui = null;
        stage = "Starting JEI";
        startedAtNanos = System.nanoTime();
        // Per-load staging indexes.
        ItemSubtypeCache.clear();
        TypedIngredientIntern.clear();
        AnvilEnchantCache.clear();
        stagesStarted.set(0);
        stageDone.set(0);
        stageTotal.set(1);

        // Runs the load on the startup executor, off the calling thread.
        CompletableFuture.runAsync(() -> {
            // Set inside the task so isStartupThread is true only on the pool thread. The finally
            // clears it even when the work throws.
            worker = Thread.currentThread();
            try {
                work.run();
            } finally {
                worker = null;
            }
        }, AsyncPluginSupport.getStartupExecutor());
    }

    /**
     * Listening noted during a load leaves a stop pending. A later noteStartDuringLoad turns it
     * into a restart. The snapshot of the world being left is dropped, so no later plugin task
     * writes it back into the client.
     */
    public static void noteListeningDuringLoad() {
        listeningDuringLoad = true;
        stopAfterLoad = true;
        WorkerEnvironment.releaseClientHandles();
    }

    public static void noteStartDuringLoad() {
        // A start after a stop during the load turns the pending stop into a restart.
        if (listeningDuringLoad) {
            listeningDuringLoad = false;
            stopAfterLoad = false;
            restartAfterLoad = true;
        }
    }

    public static void requestRestart() {
        // Ignored between loads, so a stale request cannot restart the next attempt.
        if (!loading) return;
        restartAfterLoad = true;
    }

    /**
     * Read-and-clear, so each pending restart is reported once.
     */
    public static boolean consumeRestart() {
        boolean value = restartAfterLoad;
        restartAfterLoad = false;
        return value;
    }

    public static boolean consumeStop() {
        boolean value = stopAfterLoad;
        stopAfterLoad = false;
        listeningDuringLoad = false;
        return value;
    }

    public static void deferGuiRegistration(Runnable register) {
        deferredGui = register;
    }

    public static void dropDeferredGui() {
        deferredGui = null;
        guiReady = false;
    }

    /**
     * Runs the deferred GUI registration, if any, and fails the load if it throws.
     */
    public static void publishDeferredGui() {
        // Cleared before running, so a repeated call does not attach the registration twice.
        Runnable register = deferredGui;
        deferredGui = null;
        if (register == null) {
            // With nothing deferred, the GUI counts as ready unless the load failed.
            guiReady = !failed;
            return;
        }
        // Set before running, so code inside the registration already sees the GUI as ready. Reset
        // if it throws.
        guiReady = true;
        try {
            register.run();
        } catch (Throwable t) {
            guiReady = false;
            LogManager.getLogger(JeiLoadProgress.class).error("prinenia: could not attach the GUI", t);
            fail("JEI failed to open");
        }
    }

    public static boolean isDeferringHeavySearch() {
        // False while the deferred task runs, so its own search work executes directly instead of
        // being deferred again.
        return loading && !buildingDeferredSearch;
    }

    public static void deferHeavySearch(Runnable task) {
        deferredHeavySearch = task;
    }

    public static void buildDeferredSearch() {
        runDeferredHeavySearch();
    }

    public static void publish() {
        WorkerEnvironment.releaseClientHandles();
        loading = false;
        failed = false;
        TypedIngredientIntern.clear();
        AnvilEnchantCache.clear();
        JeiCaches.clearTypedItemStackCache();

        // Zero means begin never ran, and the elapsed time reported is then 0.
        long elapsedNanos = startedAtNanos == 0 ? 0 : System.nanoTime() - startedAtNanos;
        scheduleOnClient(() -> {
            publishDeferredGui();
            // Checked after publishDeferredGui, which can fail the load itself.
            if (!failed()) announceLoaded(elapsedNanos);
        });
    }

    public static void succeed() {
        // Runs before publish, while loading is still true, so the splash shows "Building search"
        // during it.
        buildDeferredSearch();
        publish();
    }

    /**
     * Ends the attempt without publishing: pending GUI and search work are dropped and nothing is
     * announced.
     */
    public static void finish() {
        WorkerEnvironment.releaseClientHandles();
        loading = false;
        failed = false;
        guiReady = false;
        deferredGui = null;
        deferredHeavySearch = null;
        TypedIngredientIntern.clear();
        AnvilEnchantCache.clear();
        JeiCaches.clearTypedItemStackCache();
    }

    public static void fail(String message) {
        WorkerEnvironment.releaseClientHandles();
        // Kept for label() until the next begin clears failed.
        failure = message;
        failed = true;
        loading = false;
        deferredGui = null;
        deferredHeavySearch = null;
        guiReady = false;
        TypedIngredientIntern.clear();
        AnvilEnchantCache.clear();
        JeiCaches.clearTypedItemStackCache();
    }

    private static void runDeferredHeavySearch() {
        Runnable task = deferredHeavySearch;
        deferredHeavySearch = null;
        if (task == null) return;
        stage = "Building search";
        buildingDeferredSearch = true;
        try {
            task.run();
        } catch (Throwable t) {
            LogManager.getLogger(JeiLoadProgress.class).error("prinenia: deferred search index failed", t);
        } finally {
            buildingDeferredSearch = false;
        }
    }

    /**
     * Starts a new stage with {@code plugins} plugins to run; ignored when no
     * load is running.
     */
    public static void beginStage(String title, int plugins) {
        if (!loading) return;
        stage = title;
        stagesStarted.incrementAndGet();
        stageDone.set(0);
        // Zero or negative plugin counts are treated as 1.
        stageTotal.set(Math.max(plugins, 1));
    }

    public static void pluginFinished() {
        if (!loading) return;
        // Can run past stageTotal. fraction() and label() clamp the count.
        stageDone.incrementAndGet();
    }

    public static float fraction() {
        if (!loading) return 1.0f;
        // Capped below 1 while the load is still running.
        int started = stagesStarted.get();
        // Earlier stages count as complete and the running one as partial. Example: 3 stages
        // started, 5 of 10 plugins done gives (2 + 0.5) / 17 ≈ 0.147.
        int finishedStages = Math.max(0, started - 1);
        float within = (float) stageDone.get() / Math.max(stageTotal.get(), 1);
        if (within > 1.0f) within = 1.0f;
        float value = (finishedStages + within) / EXPECTED_STAGES;
        return value < 0.0f ? 0.0f : Math.min(value, 0.99f);
    }

    /**
     * Text for the splash: the failure message, the opening notice, or the
     * current stage with its plugin count.
     */
    public static String label() {
        if (failed) return failure;
        // Load finished but the GUI is not attached yet.
        if (!loading && deferredGui != null) return "Opening JEI";
        int done = stageDone.get();
        int total = stageTotal.get();
        // A stage with a single plugin shows its title without a count.
        if (loading && total > 1) {
            return stage + " (" + Math.min(done, total) + "/" + total + ")";
        }
        return stage;
    }

    private static void announceLoaded(long elapsedNanos) {
        try {
            // Looked up reflectively so this class does not link client code.
            Method announce = announceMethod;
            if (announce == null) {
                announce = Class.forName("dev.prinenia.client.JeiLoadNotifier")
                        .getDeclaredMethod("announceLoaded", long.class);
                announceMethod = announce;
            }
            announce.invoke(null, elapsedNanos);
        } catch (Throwable t) {
            LogManager.getLogger(JeiLoadProgress.class)
                    .warn("prinenia: could not announce the finished load", t);
        }
    }

    /** Runs the task on the client thread; does nothing on a dedicated server. */
    private static void scheduleOnClient(Runnable task) {
        // On a dedicated server the task is dropped, so no deferred GUI is attached and nothing is
        // announced.
        if (FMLEnvironment.dist.isDedicatedServer()) {
            return;
        }
        try {
            Method schedule = scheduleClient;
            if (schedule == null) {
                schedule = Class.forName("dev.prinenia.client.ClientStatePuller")
                        .getDeclaredMethod("schedule", Runnable.class);
                scheduleClient = schedule;
            }
            schedule.invoke(null, task);
        } catch (Throwable t) {
            LogManager.getLogger(JeiLoadProgress.class).error("prinenia: could not schedule GUI registration", t);
            // A scheduling failure fails the load so the splash shows an error instead of waiting
            // forever.
            fail("JEI failed to open");
        }
    }

    public static boolean failed() {
        return failed;
    }
}
