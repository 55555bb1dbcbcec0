/*
 * Runs once as a startup diagnostic: it loads each class that a mixin patches, then reports how
 * many mixins have marked themselves applied. run chooses the target list for the side, forceLoad
 * loads each name and counts failures, and the applied count is read from MixinApplied afterwards.
 * Nothing it finds stops startup; every result goes only to the log.
 */
package dev.prinenia;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Force-loads every mixin target AND reports which mixins have applied.
 *
 * Two things this catches:
 *  1. mixin targets that fail to load (a class name is wrong, the class is
 *     missing on this Minecraft/JEI version, etc.);
 *  2. how many mixins have reported as applied so far - see {@link MixinApplied}.
 *
 * Client-only targets are skipped on a dedicated server.
 *
 * Load failures are logged and counted; they do not abort anything.
 */
final class MixinSelfCheck {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Mixin targets that are loaded on both sides.
     */
    private static final List<String> SERVER_SAFE_TARGETS = List.of(
            // common/collect
            "mezz.jei.common.collect.Table",
            "mezz.jei.common.collect.MultiMap",
            "mezz.jei.common.collect.SetMultiMap",
            "mezz.jei.common.collect.ListMultiMap",
            // recipe indices, manager, makers
            "mezz.jei.library.recipes.collect.RecipeTypeData",
            "mezz.jei.library.recipes.collect.IngredientUidIndex",
            "mezz.jei.library.recipes.collect.IngredientToRecipesMap",
            "mezz.jei.library.recipes.collect.RecipeIngredientTable",
            "mezz.jei.library.recipes.collect.RecipeMap",
            "mezz.jei.library.recipes.RecipeManagerInternal",
            "mezz.jei.library.recipes.RecipeManager",
            "mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker",
            "mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker",
            // registration
            "mezz.jei.library.load.registration.RecipeCategoryRegistration",
            "mezz.jei.library.load.registration.RecipeRegistration",
            "mezz.jei.library.load.registration.IngredientManagerBuilder",
            // plugin manager / subtype interpreters / registered ingredients / visibility / blacklist
            "mezz.jei.library.recipes.PluginManager",
            "mezz.jei.library.ingredients.subtypes.SubtypeInterpreters",
            "mezz.jei.library.ingredients.RegisteredIngredients",
            "mezz.jei.library.ingredients.IngredientVisibility",
            "mezz.jei.library.ingredients.IngredientBlacklistInternal",
            // common types
            "net.minecraft.world.item.CreativeModeTab",
            "mezz.jei.neoforge.platform.ModHelper",
            "mezz.jei.common.ingredients.itemStacks.TypedItemStack",
            // config manager
            "mezz.jei.common.config.ConfigManagerAdapter$ConfigFile",
            "net.minecraft.util.thread.BlockableEventLoop"
    );

    /**
     * Mixin targets that are only loaded when not running on a dedicated server.
     */
    private static final List<String> CLIENT_ONLY_TARGETS = List.of(
            // gui / client-side managers
            "mezz.jei.library.load.PluginCaller",
            "mezz.jei.library.ingredients.IngredientManager",
            "mezz.jei.library.ingredients.IngredientSet",
            "mezz.jei.gui.search.ElementSearch",
            "mezz.jei.gui.ingredients.IngredientFilter",
            "mezz.jei.common.util.SafeIngredientUtil",
            "mezz.jei.common.util.RegistryUtil",
            "net.minecraft.client.Minecraft",
            // startup
            "mezz.jei.neoforge.startup.EventRegistration",
            "mezz.jei.neoforge.startup.StartEventObserver",
            "mezz.jei.library.startup.JeiStarter",
            "net.minecraft.world.item.crafting.RecipeManager",
            "mezz.jei.gui.events.GuiEventHandler",
            "mezz.jei.gui.input.GuiTextFieldFilter",
            "mezz.jei.gui.overlay.bookmarks.BookmarkOverlay",
            "mezz.jei.gui.recipes.RecipeCategoryTab",
            "mezz.jei.gui.recipes.RecipeGuiLayouts",
            "mezz.jei.gui.recipes.RecipesGui",
            "mezz.jei.gui.recipes.RecipeTransferButtonController",
            "mezz.jei.gui.recipes.lookups.IngredientLookupState",
            "mezz.jei.library.gui.recipes.RecipeLayout",
            // Client-only renderers and helpers.
            "mezz.jei.library.render.FluidTankRenderer",
            "mezz.jei.neoforge.platform.FluidHelper",
            "mezz.jei.library.load.registration.GuiHandlerRegistration"
    );

    private MixinSelfCheck() {
    }

    /**
     * Loads the targets first and reads the applied count after, so any mark made while those
     * classes were loaded or initialised is already included.
     */
    static void run() {
        boolean client = isClient();
        // A fresh mutable copy, because the immutable List.of constant cannot take the client
        // names.
        List<String> targets = new ArrayList<>(SERVER_SAFE_TARGETS);
        if (client) {
            // Client names are appended only off a dedicated server. With 26 shared and 24 client
            // names, a client checks 50 classes, while a server checks 26 and logs "(24
            // client-only skipped)".
            targets.addAll(CLIENT_ONLY_TARGETS);
        }
        int failures = forceLoad(targets);
        if (failures == 0) {
            // The suffix is empty on a client, so the skip note appears only on a server.
            LOGGER.info("Mixin self-check: {} target classes loaded{}",
                    targets.size(), client ? "" : " (" + CLIENT_ONLY_TARGETS.size() + " client-only skipped)");
        } else {
            // Only the total is logged here; each failing class already has its own error line,
            // with its cause, from forceLoad.
            LOGGER.error("Mixin self-check: {} of {} target classes failed to load", failures, targets.size());
        }
        int applied = MixinApplied.appliedCount();
        // Zero is only a warning, because on a server, or early in a client session, no patched
        // method may have run yet.
        if (applied == 0) {
            LOGGER.warn("No mixin has reported as applied. That is expected on a dedicated server, where JEI never "
                    + "calls the patched plugin dispatch, and for any mixin whose target method has not been "
                    + "reached yet; it is only meaningful on a client. If nothing applies on a client, the "
                    + "[[mixins]] entries in neoforge.mods.toml are missing, so the config is never registered "
                    + "at all.");
        } else {
            LOGGER.info("{} mixin(s) confirmed applied: {}", applied, MixinApplied.applied());
        }
    }

    /**
     * Returns how many names failed, which is 0 for an empty list; one failure never stops the
     * loop over the remaining names.
     */
    private static int forceLoad(List<String> classNames) {
        int failures = 0;
        for (String className : classNames) {
            try {
                // With initialize set to true, static initialisers run as well, so a class whose
                // initialiser throws counts as a failure just like one that cannot be found. Names
                // are resolved through this class's own loader, not the thread context loader.
                Class.forName(className, true, MixinSelfCheck.class.getClassLoader());
            } catch (Throwable t) {
                // Throwable is caught because a load can fail either with ClassNotFoundException
                // or with errors such as NoClassDefFoundError or ExceptionInInitializerError.
                failures++;
                LOGGER.error("Mixin target {} failed to load. A mixin for it is likely invalid.", className, t);
            }
        }
        return failures;
    }

    /**
     * Any distribution other than a dedicated server counts as a client here.
     */
    private static boolean isClient() {
        return !FMLEnvironment.dist.isDedicatedServer();
    }
}
