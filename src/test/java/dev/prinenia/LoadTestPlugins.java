/*
 * Test JEI plugins built on Base, which records the calling thread's name per plugin name and
 * phase and runs the subtypes and recipes hooks only while enabled is set. Each subclass overrides
 * a hook to read client state, opt out of async running, fail off the client thread, throw a
 * duplicate-registration error, or change the recipe manager between phases. Tests read the
 * results through calls() and the static fields these plugins set.
 */
package dev.prinenia;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.prinenia.api.IAsyncCompatiblePlugin;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;

/**
 * JEI plugins for {@link PluginLoadTest}, found by ServiceLoader in every test JVM; they do nothing
 * until that test switches them on.
 */
public final class LoadTestPlugins {
    /**
     * Volatile because plugin methods read it on worker threads after a test sets it.
     */
    static volatile boolean enabled;
    /** "name:phase" -> the thread of each call. */
    private static final Map<String, List<String>> CALLS = new ConcurrentHashMap<>();

    private LoadTestPlugins() {
    }

    /**
     * A key with no recorded call gives an empty immutable list rather than null.
     */
    static List<String> calls(String key) {
        return CALLS.getOrDefault(key, List.of());
    }

    abstract static class Base implements IModPlugin {
        private final String name;

        Base(String name) {
            this.name = name;
        }

        @Override
        public ResourceLocation getPluginUid() {
            // The uid is prinenia_test plus the name, e.g. prinenia_test:probe.
            return ResourceLocation.fromNamespaceAndPath("prinenia_test", name);
        }

        @Override
        public void registerItemSubtypes(ISubtypeRegistration registration) {
            // The subtypes phase records no thread; it only runs the hook.
            if (enabled) {
                subtypes();
            }
        }

        @Override
        public void registerRecipes(IRecipeRegistration registration) {
            if (enabled) {
                // computeIfAbsent on a ConcurrentHashMap with a CopyOnWriteArrayList lets worker
                // threads record at once without losing entries; a re-run on the client thread
                // adds a second entry.
                CALLS.computeIfAbsent(name + ":recipes", k -> new CopyOnWriteArrayList<>()).add(Thread.currentThread().getName());
                recipes();
            }
        }

        @Override
        public void registerAdvanced(IAdvancedRegistration registration) {
            if (enabled) {
                // The advanced phase records its thread but calls no hook.
                CALLS.computeIfAbsent(name + ":advanced", k -> new CopyOnWriteArrayList<>()).add(Thread.currentThread().getName());
            }
        }

        void subtypes() {
        }

        void recipes() {
        }
    }

    /** Reads the client state and drains the client loop from its worker. */
    public static final class Probe extends Base {
        /**
         * These fields are written on the plugin's thread and read by the tests, hence volatile;
         * null until recipes() runs.
         */
        static volatile ClientLevel level;
        static volatile ClientPacketListener connection;
        static volatile Boolean polled;
        static volatile String queuedTaskThread;

        public Probe() {
            super("probe");
        }

        @Override
        void recipes() {
            Minecraft minecraft = Minecraft.getInstance();
            level = minecraft.level;
            connection = minecraft.getConnection();
            // Queues a task and records which thread finally runs it.
            minecraft.execute(() -> queuedTaskThread = Thread.currentThread().getName());
            // pollTask is called from this plugin's own thread; the Boolean stays null if the
            // recipe phase never ran.
            polled = minecraft.pollTask();
        }
    }

    public static final class OptOut extends Base implements IAsyncCompatiblePlugin {
        public OptOut() {
            super("opt_out");
        }

        @Override
        public boolean canExecuteAsync() {
            // Returning false asks for this plugin to run on the client thread.
            return false;
        }
    }

    /** Fails whenever it runs off the client thread. */
    public static final class Flaky extends Base {
        static volatile IModPlugin instance;

        public Flaky() {
            super("flaky");
            // Stores the instance so tests can check its incompatible mark; the last one
            // constructed is kept.
            instance = this;
        }

        @Override
        void recipes() {
            // Compares against the client thread's name, so any worker call throws.
            if (!Thread.currentThread().getName().equals("Render thread")) {
                throw new IllegalStateException("needs the client thread");
            }
        }
    }

    public static final class AlreadyRegistered extends Base {
        static volatile IModPlugin instance;

        public AlreadyRegistered() {
            super("already");
            instance = this;
        }

        @Override
        void recipes() {
            // Throws on every call, on any thread.
            throw new IllegalArgumentException("Recipe category is already registered");
        }
    }

    /** Shrinks the client's recipe manager in the first phase and counts its recipes in the recipe phase. */
    public static final class Drifter extends Base {
        /**
         * Stays -1 until the recipe phase runs.
         */
        static volatile long recipesSeen = -1;

        public Drifter() {
            super("drifter");
        }

        @Override
        void subtypes() {
            // Keeps only the first synced recipe, so subList(0, 1) needs at least one server
            // recipe.
            Minecraft.getInstance().level.getRecipeManager().replaceRecipes(Main.serverRecipes().subList(0, 1));
        }

        @Override
        void recipes() {
            // Counts the ids left in a later phase, which shows whether the manager was put back.
            recipesSeen = Minecraft.getInstance().level.getRecipeManager().getRecipeIds().count();
        }
    }
}
