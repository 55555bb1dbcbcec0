/*
 * Moves JEI's start off the render thread and adds a client-tick fallback that forces startup once
 * the player is in a world. register arms a tick that waits up to 90 seconds for the server recipe
 * sync, then marks login and recipe sync as observed and calls startIfReady. When transitionState
 * is asked for JEI_STARTED outside a load, the state is set by reflection and observed events are
 * cleared. startRunnable then runs through JeiLoadProgress.begin. runStart restarts up to four
 * times when a recipe sync lands mid-load, then builds the deferred search indexes and publishes.
 * Private fields and methods of StartEventObserver are reached through cached reflection.
 */
package dev.prinenia.mixin.startup;

import dev.prinenia.JeiLoadProgress;
import dev.prinenia.MixinApplied;
import dev.prinenia.WorkerEnvironment;
import dev.prinenia.client.JeiLoadOverlay;
import dev.prinenia.compat.RecipeViewerCatalogCache;
import dev.prinenia.compat.RecoletaHooks;
import dev.prinenia.compat.XyCraftCaches;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mezz.jei.common.Internal;
import mezz.jei.neoforge.startup.StartEventObserver;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs JEI's {@code JEI_STARTED} transition on a worker instead of the
 * render thread, and forces startup from a client tick once the player
 * is in a world.
 */
@Mixin(value = StartEventObserver.class, remap = false)
public abstract class StartEventObserverMixin {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Cap on stop-and-start cycles per load, shared by the restart checks before and after the
     * search build; a sync arriving past it is logged and not applied.
     */
    private static final int MAX_RESTARTS = 4;
    /**
     * How long to hold startup for the server's recipe sync before giving
     * up and starting with the client-loaded recipes.
     */
    private static final long SYNC_PATIENCE_MS = 90_000L;

    /**
     * The tick fallback sets both to true so startIfReady's gates pass.
     */
    @Shadow private boolean observedLogin;
    @Shadow private boolean observedRecipeSync;

    @Shadow
    private void startIfReady() {
        throw new AssertionError();
    }

    /**
     * True once this tick has forced or seen a start, so later ticks return early; cleared when
     * the player leaves the world or a forced start does not take.
     */
    @Unique private boolean prinenia$forced;
    /**
     * Wall-clock time the current sync wait began, with 0 meaning no wait is in progress; static,
     * so all observer instances share it.
     */
    @Unique private static long prinenia$syncWaitStart;

    /**
     * Registers the client tick that forces startup once the player is in a world.
     */
    @Inject(method = "register", at = @At("HEAD"), remap = false)
    private void prinenia$armTickFallback(final CallbackInfo ci) {
        JeiLoadOverlay.armStartup(this::prinenia$clientTick);
    }

    /**
     * Marks login and recipe sync as observed and starts JEI once the player is in a world, waiting up to
     * {@code SYNC_PATIENCE_MS} for the server recipe sync first.
     *
     * <p>Has to be a method because a lambda cannot reach the private <code>startIfReady</code>, and it guards on <code>prinenia$forced</code> so it does not call <code>startIfReady</code> again on every tick.</p>
     */
    @Unique
    private void prinenia$clientTick() {
        final Minecraft minecraft = Minecraft.getInstance();
        // Leaving the world resets both the latch and the sync wait, so the next join waits the
        // full SYNC_PATIENCE_MS again.
        if (minecraft.player == null || minecraft.level == null) {
            this.prinenia$forced = false;
            prinenia$syncWaitStart = 0L;
            return;
        }
        if (this.prinenia$forced || JeiLoadProgress.isLoading()) {
            return;
        }
        if (this.prinenia$isStarted()) {
            this.prinenia$forced = true;
            return;
        }
        // Timing example: the first tick without a sync records now and returns, and ticks within
        // 90000 ms of it keep returning. The first tick after that logs, resets the timer and
        // falls through to force startup with client recipes.
        if (!Internal.hasClientSyncedRecipes()) {
            final long now = System.currentTimeMillis();
            if (prinenia$syncWaitStart == 0L) {
                prinenia$syncWaitStart = now;
                LOGGER.info("prinenia: holding JEI startup until the server recipe sync arrives");
                return;
            }
            if (now - prinenia$syncWaitStart <= SYNC_PATIENCE_MS) {
                return;
            }
            LOGGER.warn(
                    "prinenia: no server recipe sync within {} ms, starting JEI with the client fallback",
                    SYNC_PATIENCE_MS);
            prinenia$syncWaitStart = 0L;
        } else {
            // A sync is present, so any earlier wait is discarded.
            prinenia$syncWaitStart = 0L;
        }
        this.prinenia$forced = true;
        this.observedLogin = true;
        this.observedRecipeSync = true;
        this.startIfReady();
        if (!JeiLoadProgress.isLoading() && !this.prinenia$isStarted()) {
            // Retry on a later tick rather than latching if passing both gates did not actually start.
            this.prinenia$forced = false;
        }
    }

    /**
     * Intercepts every state change: LISTENING and JEI_STARTED are handled here, and any other
     * state passes through to the original method.
     */
    @Inject(method = "transitionState", at = @At("HEAD"), cancellable = true, remap = false)
    private void prinenia$transition(@Coerce final Object newState, final CallbackInfo ci) {
        MixinApplied.mark("startup.StartEventObserverMixin");
        // Compared by name because @Coerce hands the state over as a plain Object.
        final String name = String.valueOf(newState);
        if ("LISTENING".equals(name)) {
            // While loading, JEI may not go back to LISTENING; a request from another thread is noted instead.
            if (JeiLoadProgress.isLoading()) {
                if (!JeiLoadProgress.isStartupThread()) {
                    JeiLoadProgress.noteListeningDuringLoad();
                }
                ci.cancel();
            }
            return;
        }
        if (!"JEI_STARTED".equals(name)) {
            return;
        }
        // A start requested during a load is recorded with JeiLoadProgress, and the original
        // transition is skipped.
        if (JeiLoadProgress.isLoading()) {
            JeiLoadProgress.noteStartDuringLoad();
            ci.cancel();
            return;
        }
        // For JEI_STARTED the original transition is always skipped; this code sets the state
        // itself and hands the start to JeiLoadProgress.begin.
        ci.cancel();
        try {
            WorkerEnvironment.prepareCaller();
            // The state becomes JEI_STARTED before begin, so prinenia$isStarted reports started
            // while the work runs.
            this.prinenia$assignState(newState);
            this.prinenia$clearObserved();
            JeiLoadProgress.begin(() -> WorkerEnvironment.callWithLoader(this::prinenia$runStart));
        } catch (final Exception e) {
            LOGGER.error("prinenia: could not move startup off the render thread", e);
            JeiLoadProgress.fail("JEI failed to load");
        }
    }

    /**
     * Runs the first start, then loops over stop checks, pending restarts, a runtime check and the
     * deferred search build. For example, one sync during start and one during the search build
     * use restarts 1 and 2, so start runs three times.
     */
    @Unique
    private void prinenia$runStart() {
        try {
            int restarts = 0;
            this.prinenia$invokeStart();
            while (true) {
                if (this.prinenia$abandonIfStopped()) {
                    return;
                }
                // restarts < MAX_RESTARTS is tested first, so at the cap a pending restart is not
                // consumed here; it is consumed, logged and dropped after the search build.
                if (restarts < MAX_RESTARTS && JeiLoadProgress.consumeRestart()) {
                    restarts++;
                    LOGGER.info("prinenia: recipe sync arrived during startup, restarting ({}/{})", restarts, MAX_RESTARTS);
                    this.prinenia$invokeStop();
                    this.prinenia$invokeStart();
                    continue;
                }
                // Start returned without a runtime, so deferred GUI registrations are dropped and
                // the load is failed.
                if (!Internal.getOptionalJeiRuntime().isPresent()) {
                    LOGGER.error("prinenia: startup finished without a runtime");
                    JeiLoadProgress.dropDeferredGui();
                    JeiLoadProgress.fail("JEI failed to load");
                    return;
                }
                // Builds the search indexes that were deferred during startup.
                JeiLoadProgress.buildDeferredSearch();
                if (this.prinenia$abandonIfStopped()) {
                    return;
                }
                // A sync that arrived during the search build causes another stop and start, after
                // which the loop builds the search indexes again.
                final boolean restart = JeiLoadProgress.consumeRestart();
                if (!restart || restarts >= MAX_RESTARTS) {
                    if (restart) {
                        LOGGER.warn("prinenia: a recipe sync arrived after {} restarts and was not applied", MAX_RESTARTS);
                    }
                    break;
                }
                restarts++;
                LOGGER.info("prinenia: recipe sync arrived while search indexes were building, restarting ({}/{})", restarts, MAX_RESTARTS);
                this.prinenia$invokeStop();
                this.prinenia$invokeStart();
            }
            // Loading is done, so the startup caches can be released.
            RecipeViewerCatalogCache.releaseAfterLoad();
            XyCraftCaches.release();
            JeiLoadProgress.publish();
            RecoletaHooks.afterJeiLoad();
        } catch (final Throwable t) {
            LOGGER.error("prinenia: startup failed", t);
            JeiLoadProgress.dropDeferredGui();
            JeiLoadProgress.fail("JEI failed to load");
        }
    }

    /**
     * Handles a stop requested during loading. If the player is back in a world the pass is kept; otherwise JEI is put back to <code>LISTENING</code> and stopped.
     *
     * @return <code>true</code> when this pass must not continue on to the completion callbacks
     */
    @Unique
    private boolean prinenia$abandonIfStopped() throws ReflectiveOperationException {
        if (!JeiLoadProgress.consumeStop()) {
            return false;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.level != null) {
            LOGGER.info("prinenia: the player rejoined during startup, so this pass is kept");
            return false;
        }
        // Player gone: deferred GUI work is dropped, the state goes back to LISTENING by
        // reflection, and JEI is stopped only if a runtime exists. The load is then finished
        // rather than failed.
        JeiLoadProgress.dropDeferredGui();
        this.prinenia$assignListening();
        if (Internal.getOptionalJeiRuntime().isPresent()) {
            this.prinenia$invokeStop();
        }
        JeiLoadProgress.finish();
        return true;
    }

    /**
     * Reflective handles into StartEventObserver, each looked up on first use and then reused.
     */
    @Unique private static Field prinenia$stateField;
    @Unique private static Field prinenia$startRunnable;
    @Unique private static Field prinenia$stopRunnable;
    @Unique private static Method prinenia$clearObserved;
    @Unique private static Method prinenia$transitionMethod;
    @Unique private static Class<?> prinenia$stateType;

    /**
     * Reads the private state field by name; any reflection failure counts as not started.
     */
    @Unique
    private boolean prinenia$isStarted() {
        try {
            return "JEI_STARTED".equals(String.valueOf(prinenia$stateField().get(this)));
        } catch (final ReflectiveOperationException e) {
            return false;
        }
    }

    @Unique
    private static Field prinenia$stateField() throws NoSuchFieldException {
        Field field = prinenia$stateField;
        if (field == null) {
            field = StartEventObserver.class.getDeclaredField("state");
            field.setAccessible(true);
            prinenia$stateField = field;
        }
        return field;
    }

    @Unique
    private void prinenia$assignState(final Object newState) throws ReflectiveOperationException {
        prinenia$stateField().set(this, newState);
    }

    @Unique
    private void prinenia$assignListening() throws ReflectiveOperationException {
        final Class<?> type = prinenia$stateType();
        // The raw Class cast lets Enum.valueOf accept the reflectively loaded state type; it
        // throws IllegalArgumentException if no LISTENING constant exists.
        this.prinenia$assignState(Enum.valueOf((Class) type, "LISTENING"));
    }

    @Unique
    private static Class<?> prinenia$stateType() throws ClassNotFoundException {
        Class<?> type = prinenia$stateType;
        if (type == null) {
            // The binary name uses $ because the state type is nested in StartEventObserver.
            type = Class.forName("mezz.jei.neoforge.startup.StartEventObserver$State");
            prinenia$stateType = type;
        }
        return type;
    }

    @Unique
    private void prinenia$clearObserved() throws ReflectiveOperationException {
        Method method = prinenia$clearObserved;
        if (method == null) {
            method = StartEventObserver.class.getDeclaredMethod("clearObservedStartEvents");
            method.setAccessible(true);
            prinenia$clearObserved = method;
        }
        method.invoke(this);
    }

    /**
     * Runs the observer's stored start action directly on the calling thread.
     */
    @Unique
    private void prinenia$invokeStart() throws ReflectiveOperationException {
        Field field = prinenia$startRunnable;
        if (field == null) {
            field = StartEventObserver.class.getDeclaredField("startRunnable");
            field.setAccessible(true);
            prinenia$startRunnable = field;
        }
        ((Runnable) field.get(this)).run();
    }

    /**
     * Runs the stored stop action the same way; used for restarts and for stopping after the
     * player has left.
     */
    @Unique
    private void prinenia$invokeStop() throws ReflectiveOperationException {
        Field field = prinenia$stopRunnable;
        if (field == null) {
            field = StartEventObserver.class.getDeclaredField("stopRunnable");
            field.setAccessible(true);
            prinenia$stopRunnable = field;
        }
        ((Runnable) field.get(this)).run();
    }
}
