/*
 * Takes over JEI's PluginCaller.callOnPlugins and chooses one of three dispatch paths from the
 * phase title and the loading state. The shutdown phase runs every plugin inside one client-thread
 * task; while mod loading continues or item registries are unlocked, every plugin runs inline on
 * the calling thread; otherwise async-capable plugins are submitted to the executor and joined,
 * eligible failures are re-run once through runOnClient, and the remaining plugins then run one at
 * a time on the client thread. Every path except the async worker pass runs plugins through
 * runInline.
 */
package dev.prinenia.mixin.load;

import com.google.common.base.Stopwatch;

import dev.prinenia.AsyncPluginSupport;
import dev.prinenia.JeiLoadProgress;
import dev.prinenia.MixinApplied;
import dev.prinenia.PluginStallWatchdog;
import dev.prinenia.RegistryFreeze;
import dev.prinenia.RenderThreadGuard;
import dev.prinenia.WorkerEnvironment;
import dev.prinenia.compat.RecipeViewerCatalogCache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginCaller;
import mezz.jei.library.load.PluginCallerTimer;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces JEI's plugin dispatch in {@link PluginCaller#callOnPlugins}.
 *
 * <p>Once mod loading has finished and item registries are locked, async-capable plugins
 * run on {@link AsyncPluginSupport}'s executor; the rest run afterwards on the client
 * thread through {@link WorkerEnvironment#runOnClient}. Plugins that failed off-thread
 * and may be retried are re-run once on the client thread.
 *
 * <p>While registries are still open, and for the "Sending Runtime Unavailable" phase,
 * every plugin runs inline in order.
 */
@Mixin(value = PluginCaller.class, remap = false, priority = 0)
public abstract class PluginCallerMixin {

    private static final Logger JEI_ASYNC_LOGGER = LogManager.getLogger();

    /**
     * Matched exactly with equals against JEI's title; only that phase takes the shutdown path.
     */
    private static final String RUNTIME_UNAVAILABLE_PHASE = "Sending Runtime Unavailable";

    @Inject(method = "callOnPlugins", at = @At("HEAD"), cancellable = true, remap = false)
    private static void jeiAsyncCallOnPlugins(
            String title,
            List<IModPlugin> plugins,
            Consumer<IModPlugin> func,
            CallbackInfo ci) {
        MixinApplied.mark("load.PluginCallerMixin");
        // Cancelling at HEAD means JEI's own loop never runs, so each branch below must call func
        // for every plugin itself.
        ci.cancel();

        // Checked before the loading state, so the shutdown phase never reaches the async path
        // whatever state the registries are in.
        if (RUNTIME_UNAVAILABLE_PHASE.equals(title)) {
            dispatchRuntimeUnavailable(title, plugins, func);
            return;
        }

        callOnPluginsAsync(title, plugins, func);
    }

    private static void dispatchRuntimeUnavailable(
            String title,
            List<IModPlugin> plugins,
            Consumer<IModPlugin> func) {
        JEI_ASYNC_LOGGER.info("{}...", title);
        JEI_ASYNC_LOGGER.info(
                "prinenia: {} runs on the client thread because JEI is shutting down", title);

        // The whole loop is one client task. It passes advanceProgress=false and starts no progress stage,
        // so progress is not advanced here.
        WorkerEnvironment.runOnClient(() -> {
            // Started inside the client task, so the logged time leaves out any wait for the
            // client thread to pick the task up.
            var stopwatch = Stopwatch.createStarted();
            // The timer is closed by try-with-resources even when the vanilla plugin's rethrown
            // error ends the loop early.
            try (var timer = new PluginCallerTimer()) {
                for (IModPlugin plugin : plugins) {
                    runInline(plugin, func, title, timer, false);
                }
            }
            JEI_ASYNC_LOGGER.info(
                    "{} took {} ({} inline, 0 async)", title, stopwatch, plugins.size());
        });
    }

    private static void callOnPluginsAsync(
            String title,
            List<IModPlugin> plugins,
            Consumer<IModPlugin> func) {
        // Either condition sends every plugin down the inline path; the async pass needs loading
        // finished and items locked.
        if (AsyncPluginSupport.isModLoading() || !RegistryFreeze.itemsLocked()) {
            dispatchWhileRegistriesOpen(title, plugins, func);
            return;
        }

        // The client-dispatch guard is entered only when the caller is the client game thread, and
        // the same flag gates the exit in finally, so enter and exit pair up even if dispatch
        // throws.
        boolean release = WorkerEnvironment.isClientGameThread();
        if (release) {
            RenderThreadGuard.enterClientDispatch();
        }
        try {
            WorkerEnvironment.callWithLoader(() -> dispatchPlugins(title, plugins, func));
        } finally {
            if (release) {
                RenderThreadGuard.exitClientDispatch();
            }
        }
    }

    private static void dispatchPlugins(
            String title,
            List<IModPlugin> plugins,
            Consumer<IModPlugin> func) {
        JEI_ASYNC_LOGGER.info("{}...", title);
        // Recipe restoration runs on the client thread and the plugin list is handed to the
        // catalog cache before any plugin is dispatched.
        WorkerEnvironment.runOnClient(PluginCallerMixin::restoreClientRecipes);
        RecipeViewerCatalogCache.remember(plugins);

        var stopwatch = Stopwatch.createStarted();
        // The stage counts every plugin. Each reports one finish: async plugins in dispatchAsync's
        // finally, inline ones through runInline(advanceProgress=true). Re-runs pass advanceProgress=false, so none is
        // counted twice.
        JeiLoadProgress.beginStage(title, plugins.size());
        // The watch covers the async pass, the retries and the inline pass, and is closed in the
        // finally below even if a plugin's error escapes.
        PluginStallWatchdog.Watch watch = PluginStallWatchdog.begin(title);
        try {
            List<CompletableFuture<Void>> futures = new ArrayList<>();
            List<IModPlugin> inlinePlugins = new ArrayList<>();
            // Plugins to re-run on the retry thread once the pool has drained.
            var failed = Collections.<IModPlugin>synchronizedList(new ArrayList<>());

            // Each plugin lands in exactly one list: inline ones wait until the pool has drained,
            // the rest are submitted to the executor at once, in list order.
            for (IModPlugin plugin : plugins) {
                if (needsInline(plugin)) {
                    inlinePlugins.add(plugin);
                    continue;
                }
                // dispatched is reported before submission, and started only once a worker
                // actually runs the task.
                watch.dispatched(plugin);
                futures.add(dispatchAsync(title, plugin, func, failed, watch));
            }

            // With no async-capable plugins there is nothing to join, and retryFailed is skipped
            // too, since only dispatchAsync fills the failed list.
            if (!futures.isEmpty()) {
                try {
                    // Errors thrown by func are caught inside each task, so this catch only logs;
                    // those failures were already marked or queued for retry.
                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
                } catch (CompletionException e) {
                    JEI_ASYNC_LOGGER.warn("One or more async plugins failed during {} (already handled)", title);
                }
                // Retries start only after every future has completed, so a re-run never overlaps
                // a worker still running.
                retryFailed(title, failed, func, watch);
            }

            try (var timer = new PluginCallerTimer()) {
                for (IModPlugin plugin : inlinePlugins) {
                    // Plugins that must run after the workers are timed by their own stopwatch and
                    // logged separately, because they are given no PluginCallerTimer below.
                    boolean runsAfterWorkers = runsAfterWorkers(plugin);
                    ResourceLocation uid = plugin.getPluginUid();
                    Stopwatch delayed = runsAfterWorkers ? Stopwatch.createStarted() : null;
                    if (runsAfterWorkers) {
                        JEI_ASYNC_LOGGER.info(
                                "Plugin {} is running after the other plugins for {}",
                                uid,
                                title);
                    }

                    watch.dispatched(plugin);
                    boolean succeeded = runOnClientThread(
                            plugin, func, title, runsAfterWorkers ? null : timer, true, watch);
                    if (runsAfterWorkers && succeeded) {
                        JEI_ASYNC_LOGGER.info(
                                "Plugin {} registered during {} in {}", uid, title, delayed);
                    }
                }
            }

            // Name every plugin of this stage that is marked incompatible.
            List<String> incompatible = new ArrayList<>();
            // Checked after the retries, so a plugin whose re-run failed is listed, while a plugin
            // queued after a ConcurrentModificationException whose re-run succeeded was not marked
            // here and is left out.
            for (IModPlugin plugin : plugins) {
                if (AsyncPluginSupport.isIncompatible(plugin)) {
                    incompatible.add(String.valueOf(plugin.getPluginUid()));
                }
            }
            if (!incompatible.isEmpty()) {
                JEI_ASYNC_LOGGER.error(
                        "prinenia: {} plugin(s) failed during {} and were skipped: {}",
                        incompatible.size(), title, incompatible);
            }

            JEI_ASYNC_LOGGER.info(
                    "{} took {} ({} inline, {} async)",
                    title,
                    stopwatch,
                    inlinePlugins.size(),
                    futures.size());
        } finally {
            watch.close();
        }
    }

    private static void dispatchWhileRegistriesOpen(
            String title,
            List<IModPlugin> plugins,
            Consumer<IModPlugin> func) {
        JEI_ASYNC_LOGGER.info("{}...", title);
        // Unlike the async path, recipes are restored directly on the calling thread, and only
        // when mod loading has already finished.
        if (!AsyncPluginSupport.isModLoading()) {
            restoreClientRecipes();
        }
        RecipeViewerCatalogCache.remember(plugins);
        JEI_ASYNC_LOGGER.info(
                "prinenia: {} is staying on the calling thread because mod loading has not finished", title);

        var stopwatch = Stopwatch.createStarted();
        JeiLoadProgress.beginStage(title, plugins.size());
        try (var timer = new PluginCallerTimer()) {
            for (IModPlugin plugin : plugins) {
                // advanceProgress=true, so each plugin advances the progress stage begun above.
                runInline(plugin, func, title, timer, true);
            }
        }
        JEI_ASYNC_LOGGER.info(
                "{} took {} ({} inline, 0 async)", title, stopwatch, plugins.size());
    }

    private static CompletableFuture<Void> dispatchAsync(
            String title,
            IModPlugin plugin,
            Consumer<IModPlugin> func,
            List<IModPlugin> failed,
            PluginStallWatchdog.Watch watch) {
        // Each plugin is one task on AsyncPluginSupport's executor, wrapped in
        // WorkerEnvironment.runRegistration; its body catches Throwable, so func's errors do not
        // fail the future.
        return CompletableFuture.runAsync(
                () -> WorkerEnvironment.runRegistration(() -> {
            ResourceLocation uid = plugin.getPluginUid();
            var stopwatch = Stopwatch.createStarted();
            watch.started(plugin, Thread.currentThread());
            try {
                // The registration guard is exited in its own finally, so it is released before
                // the outer catch handles a failure.
                RenderThreadGuard.enterPluginRegistration();
                try {
                    func.accept(plugin);
                } finally {
                    RenderThreadGuard.exitPluginRegistration();
                }
                JEI_ASYNC_LOGGER.info(
                        "Plugin {} registered during {} in {}", uid, title, stopwatch);
            } catch (Throwable t) {
                // Example: a ConcurrentModificationException from a mod plugin gives retry=true
                // and transientRace=true, so the plugin is queued but not marked; a
                // NoClassDefFoundError gives retry=false, so it is marked and never re-run.
                boolean retry = shouldRetry(plugin, t);
                boolean transientRace = retry && isConcurrentModification(t);
                if (!transientRace) {
                    AsyncPluginSupport.markIncompatible(plugin, title);
                }
                if (retry) {
                    failed.add(plugin);
                }
                String suffix = retry
                        ? " (running it on " + retryThread() + " instead)"
                        : "";
                JEI_ASYNC_LOGGER.error(
                        "Caught an error from mod plugin off-thread: {} {}{}",
                        plugin.getClass(),
                        uid,
                        suffix,
                        t);
            } finally {
                // Runs on success and failure alike, so each async plugin reports exactly one
                // finish to the watch and to the progress stage.
                watch.finished(plugin);
                JeiLoadProgress.pluginFinished();
            }
        }), AsyncPluginSupport.getExecutor());
    }

    private static void retryFailed(
            String title,
            List<IModPlugin> failed,
            Consumer<IModPlugin> func,
            PluginStallWatchdog.Watch watch) {
        if (failed.isEmpty()) {
            return;
        }
        // Copied after all workers have finished, so the snapshot holds every queued plugin and
        // the loop needs no lock.
        List<IModPlugin> retry = new ArrayList<>(failed);
        JEI_ASYNC_LOGGER.warn(
                "Re-running {} plugin(s) on {} for {}...", retry.size(), retryThread(), title);
        for (IModPlugin plugin : retry) {
            try {
                watch.dispatched(plugin);
                // advanceProgress=false so progress is not advanced a second time.
                boolean succeeded = runOnClientThread(plugin, func, title, null, false, watch);
                // A plugin queued after a ConcurrentModificationException was not marked
                // off-thread, so a failed re-run marks it here.
                if (!succeeded && !AsyncPluginSupport.isIncompatible(plugin)) {
                    // The re-run failed too; mark the plugin if that has not happened yet.
                    AsyncPluginSupport.markIncompatible(plugin, title);
                }
            } catch (CompletionException e) {
                // A failure escaping the client task, such as the vanilla plugin's rethrown error,
                // arrives here when runOnClient wraps it in a CompletionException; a
                // RuntimeException or Error cause is rethrown unwrapped, anything else as the
                // wrapper.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw e;
            }
        }
    }

    /**
     * Whether a plugin that threw off-thread should be re-run once on the retry thread.
     *
     * <p>The vanilla plugin is always retried. Other plugins are not retried when the
     * failure chain contains a missing class, an array index out of bounds, or an
     * {@link IllegalArgumentException} whose message mentions "already".
     */
    private static boolean shouldRetry(IModPlugin plugin, Throwable t) {
        // The vanilla plugin is retried whatever the error, and runInline rethrows its retry
        // failures rather than swallowing them.
        if (plugin instanceof VanillaPlugin) {
            return true;
        }
        // Walks the whole cause chain; example: a RuntimeException caused by an
        // IllegalArgumentException with message "Key Already registered" returns false, since the
        // message is lower-cased before matching.
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ClassNotFoundException || c instanceof NoClassDefFoundError) {
                return false;
            }
            if (c instanceof ArrayIndexOutOfBoundsException) {
                return false;
            }
            if (c instanceof IllegalArgumentException) {
                String message = c.getMessage();
                if (message != null && message.toLowerCase(Locale.ROOT).contains("already")) {
                    return false;
                }
            }
        }
        // Any other failure, including a chain that ends without a match, is retried once.
        return true;
    }

    /**
     * A plugin runs in the parallel pass only when it is async-capable and does not have
     * to run after the workers.
     */
    private static boolean needsInline(IModPlugin plugin) {
        return runsAfterWorkers(plugin) || !AsyncPluginSupport.isAsyncCapable(plugin);
    }

    private static boolean runsAfterWorkers(IModPlugin plugin) {
        ResourceLocation uid = plugin.getPluginUid();
        // The UID tconstruct:jei_plugin is matched exactly; a null UID falls through to the name
        // check.
        if (uid != null
                && "tconstruct".equals(uid.getNamespace())
                && "jei_plugin".equals(uid.getPath())) {
            return true;
        }
        return copiesClientRecipes(plugin);
    }

    private static boolean copiesClientRecipes(IModPlugin plugin) {
        ResourceLocation uid = plugin.getPluginUid();
        if (uid != null) {
            String namespace = uid.getNamespace();
            // The match is a case-insensitive substring test on namespace, path, then class name,
            // so a plugin with avaritia in any of them runs after the workers.
            if (namespace != null && namespace.toLowerCase(Locale.ROOT).contains("avaritia")) {
                return true;
            }
            String path = uid.getPath();
            if (path != null && path.toLowerCase(Locale.ROOT).contains("avaritia")) {
                return true;
            }
        }
        return plugin.getClass().getName().toLowerCase(Locale.ROOT).contains("avaritia");
    }

    /**
     * Calls {@code dev.prinenia.ClientRecipes.restoreIfDrifted()} reflectively; does nothing
     * on a dedicated server.
     */
    private static void restoreClientRecipes() {
        if (FMLEnvironment.dist.isDedicatedServer()) {
            return;
        }
        try {
            // The looked-up method is cached for later calls.
            Method restore = jeiAsyncRestoreRecipes;
            // The method is looked up on the first call and kept in the volatile field; two first
            // calls at once just repeat the same lookup.
            if (restore == null) {
                restore = Class.forName("dev.prinenia.ClientRecipes")
                        .getMethod("restoreIfDrifted");
                jeiAsyncRestoreRecipes = restore;
            }
            // The method is static, so the receiver is null; an exception thrown inside it arrives
            // as InvocationTargetException, a ReflectiveOperationException, and is logged instead
            // of propagated.
            restore.invoke(null);
        } catch (ReflectiveOperationException e) {
            JEI_ASYNC_LOGGER.error("prinenia: could not restore synced recipes", e);
        }
    }

    private static volatile Method jeiAsyncRestoreRecipes;

    private static boolean isConcurrentModification(Throwable t) {
        // Searches the cause chain, so a wrapped ConcurrentModificationException still counts as a
        // transient race.
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ConcurrentModificationException) {
                return true;
            }
        }
        return false;
    }

    private static String retryThread() {
        // Only changes the log text; retries always go through WorkerEnvironment.runOnClient.
        return FMLEnvironment.dist.isDedicatedServer() ? "the calling thread" : "the client thread";
    }

    /** Runs a plugin on the client thread. Returns whether it ran cleanly. */
    private static boolean runOnClientThread(
            IModPlugin plugin,
            Consumer<IModPlugin> func,
            String title,
            PluginCallerTimer timer,
            boolean advanceProgress,
            PluginStallWatchdog.Watch watch) {
        // A one-element array lets the lambda hand back its outcome; it stays false if runInline
        // rethrows, and reading it right after runOnClient relies on the task having run by then.
        boolean[] result = { false };
        WorkerEnvironment.runOnClient(() -> {
            watch.started(plugin, Thread.currentThread());
            boolean succeeded = false;
            try {
                succeeded = runInline(plugin, func, title, timer, advanceProgress);
            } finally {
                // The watch hears of the finish even when the vanilla plugin's error escapes
                // runInline.
                watch.finished(plugin);
            }
            result[0] = succeeded;
        });
        return result[0];
    }

    /**
     * Runs {@code func} for the plugin on the calling thread. A {@link RuntimeException} or
     * {@link LinkageError} is logged and reported as failure, except for the vanilla plugin,
     * whose errors are rethrown.
     *
     * @return whether the plugin ran its closure to completion without throwing
     */
    private static boolean runInline(
            IModPlugin plugin,
            Consumer<IModPlugin> func,
            String title,
            PluginCallerTimer timer,
            boolean advanceProgress) {
        try {
            ResourceLocation uid = plugin.getPluginUid();
            // A null timer, as passed for retries and delayed plugins, skips timing entirely.
            if (timer != null) {
                timer.begin(title, uid);
            }
            func.accept(plugin);
            if (timer != null) {
                timer.end();
            }
            return true;
        } catch (RuntimeException | LinkageError e) {
            // One failing mod plugin does not stop the others; the vanilla plugin's
            // failures are rethrown.
            if (plugin instanceof VanillaPlugin) {
                // The vanilla plugin's failure propagates, after the finally below has still
                // counted its progress when advanceProgress is true.
                throw e;
            }
            JEI_ASYNC_LOGGER.error(
                    "Caught an error from mod plugin: {} {}", plugin.getClass(), plugin.getPluginUid(), e);
            // Other plugins only log and report false, letting the caller mark the plugin or move
            // on to the next one.
            return false;
        } finally {
            if (advanceProgress) {
                JeiLoadProgress.pluginFinished();
            }
        }
    }
}
