package dev.prinenia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.common.Internal;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

/**
 * JEI plugin for the start tests (J3, J8, J9), found by ServiceLoader in every test JVM; it does
 * nothing until a test switches it on. While {@link #gate} is closed its recipe registration waits,
 * which holds the JEI load in the middle; {@link #fail} makes its advanced registration throw.
 */
public final class StartTestPlugin implements IModPlugin {
    static volatile boolean enabled;
    static volatile CountDownLatch gate;
    static volatile CountDownLatch reached = new CountDownLatch(1);
    static volatile boolean fail;
    /** The thread of each recipe registration call. */
    static final List<String> recipeCalls = new CopyOnWriteArrayList<>();

    /** Closes the gate: the next recipe registration waits until {@link #open()}. */
    static void close() {
        reached = new CountDownLatch(1);
        gate = new CountDownLatch(1);
    }

    static void open() {
        gate.countDown();
    }

    /** Ticks the client (the load hands some work to it) until the recipe registration is waiting. */
    static void awaitReached() {
        if (!Main.tickUntil(() -> reached.getCount() == 0, 600)) {
            throw new AssertionError("the JEI load never reached the test plugin");
        }
    }

    /** Starts the game with a container screen open and holds the JEI load at this plugin's recipe registration. */
    static void holdLoadOnContainerScreen() {
        enabled = true;
        close();
        Main.startClient();
        Main.loadMods();
        Main.joinWorld();
        Main.openContainerScreen();
        awaitReached();
        Main.tick();
    }

    /** Opens the gate and ticks until JEI's runtime and GUI are up, then draws one more frame. */
    static boolean openAndFinishLoad() {
        open();
        boolean loaded = Main.tickUntil(() -> Internal.getOptionalJeiRuntime().isPresent() && JeiLoadProgress.isGuiReady(), 600);
        Main.tick();
        return loaded;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("prinenia_test", "start");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (!enabled) {
            return;
        }
        recipeCalls.add(Thread.currentThread().getName());
        reached.countDown();
        CountDownLatch latch = gate;
        try {
            if (latch != null && !latch.await(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("test gate never opened");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration registration) {
        if (enabled && fail) {
            throw new AssertionError("test plugin fails on purpose");
        }
    }
}
