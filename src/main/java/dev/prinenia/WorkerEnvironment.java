package dev.prinenia;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.util.thread.SidedThreadGroups;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets up worker threads with the game class loader and the client state they need. Client classes are reached
 * only through reflection on {@code dev.prinenia.client.ClientStatePuller}, and only when not running on a dedicated
 * server.
 */
public final class WorkerEnvironment {

    private static final Logger LOGGER = LogManager.getLogger();

    /** The game's class loader, remembered once found. */
    private static volatile ClassLoader gameLoader;

    /**
     * Only the first remembered loader is logged; later captures replace gameLoader without a log
     * line.
     */
    private static volatile boolean announcedLoader;

    /** Set once JEI's platform service has been touched on the game class loader. */
    private static volatile boolean jeiServicePulled;

    /** The client handles pulled last; installed on registration workers. Null on a dedicated server. */
    private static volatile Object clientSnapshot;

    /** Registration handles installed on the current worker thread, or null. */
    private static final ThreadLocal<Object> REGISTRATION_HANDLES = new ThreadLocal<>();

    /**
     * Lookups are cached on first use. Two threads racing here both store the same method, so
     * there is no lock.
     */
    private static volatile Method pullClient;

    private static volatile Method clientGameThread;

    private static volatile Method scheduleClient;

    private WorkerEnvironment() {}

    /**
     * Capture the game's class loader from the calling thread, or resolve it another way if the thread's context
     * loader is not one that sees the game.
     */
    public static void capture() {
        // A context loader that sees the game always wins. It even replaces a fallback resolved
        // earlier.
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        if (seesGame(current)) {
            remember(current);
            return;
        }
        // The context loader is not a game loader: resolve one instead.
        if (gameLoader == null) {
            remember(resolveGameLoader());
        }
    }

    /** The game class loader captured via {@link #capture()}, or the best fallback. */
    public static ClassLoader gameClassLoader() {
        ClassLoader result = gameLoader;
        if (result == null) {
            // This stays null only if every step of resolveGameLoader yields null, because
            // remember ignores null.
            capture();
            result = gameLoader;
        }
        return result;
    }

    /** The sided thread group worker threads are created in. */
    public static ThreadGroup workerThreadGroup() {
        if (FMLEnvironment.dist.isDedicatedServer()) {
            return SidedThreadGroups.SERVER;
        }
        return SidedThreadGroups.CLIENT;
    }

    /** The loader to use for event lookups: the game loader when the thread's loader cannot see the game. */
    public static ClassLoader loaderForEvents(ClassLoader threadLoader) {
        ClassLoader overrideLoader = gameLoader;
        // A null thread loader counts as not seeing the game, so it is replaced once a game loader
        // is known.
        return overrideLoader != null && threadLoader != overrideLoader && !seesGame(threadLoader)
                ? overrideLoader
                : threadLoader;
    }

    /** Pull JEI's platform service and the client state with the game loader as context loader. */
    public static void prepareCaller() {
        capture();
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        ClassLoader game = gameClassLoader();
        if (game != null) {
            thread.setContextClassLoader(game);
        }
        try {
            pullNeededState();
        } finally {
            // The caller's context loader is restored even if pulling throws.
            thread.setContextClassLoader(saved);
        }
    }

    /**
     * Run {@code body} with the game loader as context loader after pulling the needed state; off the client thread
     * the pulled client handles are installed for the duration.
     */
    public static void callWithLoader(Runnable body) {
        capture();
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        ClassLoader game = gameClassLoader();
        if (game != null) {
            thread.setContextClassLoader(game);
        }
        // The outer thread-local handles are kept so nested calls put them back rather than
        // clearing them.
        Object savedHandles = REGISTRATION_HANDLES.get();
        boolean installed = false;
        try {
            pullNeededState();
            // On the client thread nothing is installed. The level and player written into
            // Minecraft are not undone afterwards; only the thread-local handles are restored.
            // The volatile field is read once, so a release meanwhile cannot install null.
            Object snapshot = clientSnapshot;
            if (snapshot != null && !isClientGameThread()) {
                installClientFields(snapshot);
                REGISTRATION_HANDLES.set(snapshot);
                installed = true;
            }
            body.run();
        } finally {
            // The thread-local is touched only if this call set it.
            if (installed) {
                restoreHandles(savedHandles);
            }
            thread.setContextClassLoader(saved);
        }
    }

    /**
     * Run a registration body with the game loader as context loader and the last pulled client handles installed.
     * No state is pulled here.
     */
    public static void runRegistration(Runnable body) {
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        ClassLoader game = gameClassLoader();
        if (game != null) {
            thread.setContextClassLoader(game);
        }
        Object savedHandles = REGISTRATION_HANDLES.get();
        // The volatile field is read once so install and restore use the same snapshot even if
        // releaseClientHandles runs meanwhile.
        Object snapshot = clientSnapshot;
        if (snapshot != null) {
            installClientFields(snapshot);
            REGISTRATION_HANDLES.set(snapshot);
        }
        try {
            body.run();
        } finally {
            if (snapshot != null) {
                restoreHandles(savedHandles);
            }
            thread.setContextClassLoader(saved);
        }
    }

    /** Wrap {@code body} so it runs with the game loader as context loader. */
    public static Runnable wrapLoader(Runnable body) {
        // The game loader is looked up when the wrapper runs, not when it is built.
        return () -> {
            Thread thread = Thread.currentThread();
            ClassLoader saved = thread.getContextClassLoader();
            ClassLoader game = gameClassLoader();
            if (game != null) {
                thread.setContextClassLoader(game);
            }
            try {
                body.run();
            } finally {
                thread.setContextClassLoader(saved);
            }
        };
    }

    /** Registration handles for the current thread (null off registration workers). */
    public static Object registrationHandles() {
        return REGISTRATION_HANDLES.get();
    }

    /** Drop the pulled client handles and this thread's installed handles. */
    public static void releaseClientHandles() {
        // This clears only the calling thread's handles. Other workers keep theirs until their own
        // restore.
        clientSnapshot = null;
        REGISTRATION_HANDLES.remove();
    }

    /** The level held by the pulled client handles, or {@code null}. */
    public static Object clientLevelSnapshot() {
        Object snapshot = clientSnapshot;
        if (snapshot == null) {
            return null;
        }
        try {
            // Reading by field name keeps client types out of this class. Any reflective failure
            // gives null.
            return snapshot.getClass().getField("level").get(snapshot);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static void pullNeededState() {
        pullJeiService();
        pullClientHandles();
    }

    /** Touch JEI's platform service once so it is loaded on the game class loader. */
    private static void pullJeiService() {
        if (jeiServicePulled) {
            return;
        }
        try {
            // Class.forName initializes Services while the caller holds the game loader as context
            // loader.
            Class.forName("mezz.jei.common.platform.Services").getField("PLATFORM").get(null);
            // Both outcomes set the flag, so a failure is attempted and logged once, not per call.
            jeiServicePulled = true;
        } catch (Throwable t) {
            jeiServicePulled = true; // a repeat would just fail again; the warn already shows the cause
            LOGGER.warn("prinenia: could not load JEI's platform service on the game classloader", t);
        }
    }

    /** Pull the client handles through {@code ClientStatePuller}; skipped on a dedicated server. */
    private static void pullClientHandles() {
        if (FMLEnvironment.dist.isDedicatedServer()) {
            return;
        }
        try {
            Method pull = pullClient;
            if (pull == null) {
                pull = Class.forName("dev.prinenia.client.ClientStatePuller").getDeclaredMethod("pull");
                pullClient = pull;
            }
            Object pulled = pull.invoke(null);
            // A null pull (no Minecraft instance yet) keeps the previous snapshot rather than
            // clearing it.
            if (pulled != null) {
                clientSnapshot = pulled;
            }
        } catch (Throwable t) {
            // Unlike the JEI service, this is retried and logged on every failing call.
            LOGGER.warn("prinenia: could not pull client state for worker threads", t);
        }
    }

    /** Whether the calling thread is the client main thread; false on a dedicated server. */
    public static boolean isClientGameThread() {
        if (FMLEnvironment.dist.isDedicatedServer()) {
            return false;
        }
        try {
            Method check = clientGameThread;
            if (check == null) {
                check = Class.forName("dev.prinenia.client.ClientStatePuller").getDeclaredMethod("isClientGameThread");
                clientGameThread = check;
            }
            // A null or non-Boolean result, or any failure, counts as not the client thread.
            return Boolean.TRUE.equals(check.invoke(null));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Run {@code body} on the client main thread and wait for it. Runs it inline on the client thread or on a
     * dedicated server.
     */
    public static void runOnClient(Runnable body) {
        // Running inline on the client thread avoids joining on a task queued to that same thread.
        if (FMLEnvironment.dist.isDedicatedServer() || isClientGameThread()) {
            body.run();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        // The relay completes the future on success and on failure, so join below always returns
        // or rethrows.
        Runnable relay = () -> {
            try {
                body.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        };
        try {
            Method schedule = scheduleClient;
            if (schedule == null) {
                schedule =
                        Class.forName("dev.prinenia.client.ClientStatePuller").getDeclaredMethod("schedule", Runnable.class);
                scheduleClient = schedule;
            }
            schedule.invoke(null, relay);
        } catch (Throwable t) {
            // Could not hand the work to the client thread: run it here instead.
            LOGGER.warn("prinenia: could not move work onto the client thread", t);
            // If schedule already ran the relay before throwing, the body is not run a second
            // time.
            if (!done.isDone()) {
                body.run();
            }
            return;
        }
        // This blocks until the client thread has run the body. A failure in the body comes back
        // wrapped in a CompletionException.
        done.join();
    }

    private static void installClientFields(Object snapshot) {
        if (FMLEnvironment.dist.isDedicatedServer() || snapshot == null) {
            return;
        }
        try {
            Class<?> puller = Class.forName("dev.prinenia.client.ClientStatePuller");
            puller.getMethod("installFields", Object.class).invoke(null, snapshot);
        } catch (Throwable ignored) {
            // Best-effort.
        }
    }

    private static void restoreHandles(Object saved) {
        // With no outer handles the entry is removed rather than set to null.
        if (saved == null) {
            REGISTRATION_HANDLES.remove();
        } else {
            REGISTRATION_HANDLES.set(saved);
        }
    }

    private static void remember(ClassLoader loader) {
        if (loader == null) {
            return;
        }
        gameLoader = loader;
        if (!announcedLoader) {
            announcedLoader = true;
            LOGGER.info("prinenia workers will load classes and services through {}", loader.getClass().getName());
        }
    }

    private static ClassLoader resolveGameLoader() {
        try {
            ClassLoader viaVanilla =
                    Class.forName("net.minecraft.world.item.Item").getClassLoader();
            // A null loader here means the bootstrap loader, which is not useful, so the next
            // fallback is tried.
            if (viaVanilla != null) {
                return viaVanilla;
            }
        } catch (ClassNotFoundException ignored) {
            // Vanilla not visible here; fall back to the context or own loader.
        }
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        if (current != null) {
            return current;
        }
        // This is the last resort when the thread has no context loader.
        return WorkerEnvironment.class.getClassLoader();
    }

    /** Whether {@code loader} is one of the mod launcher's loaders that see the game's classes. */
    private static boolean seesGame(ClassLoader loader) {
        if (loader == null) {
            return false;
        }
        // Class names are compared, so these launcher classes need not be visible to this class.
        String name = loader.getClass().getName();
        return name.equals("cpw.mods.modlauncher.TransformingClassLoader")
                || name.equals("cpw.mods.cl.ModuleClassLoader");
    }
}
