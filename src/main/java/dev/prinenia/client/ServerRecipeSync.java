package dev.prinenia.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.client.ClientHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replays the server's recipe sync into the client {@link RecipeManager} when vanilla's
 * {@code handleUpdateRecipes} was never reached for it.
 *
 * <p>A decoded recipe list is handed in through {@link #submit(List)}. If vanilla's handler
 * runs afterwards, {@link #markVanillaHandler()} records that and nothing is replayed, since
 * replaying would register the recipes a second time. Otherwise {@link #tick()} loads the
 * pending list into the client level's recipe manager once a level exists.
 */
public final class ServerRecipeSync {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * These are volatile so that writes from markVanillaHandler are seen by whichever thread
     * calls tick; submit, clear and tick hold the class lock, so a submission made while tick
     * runs is not overwritten by tick's reset.
     */
    private static volatile List<RecipeHolder<?>> decoded;
    private static volatile boolean reachedVanillaHandler;
    private static volatile boolean replayed;

    private ServerRecipeSync() {
    }

    public static synchronized void submit(final List<RecipeHolder<?>> recipes) {
        // A null or empty list leaves any earlier pending list and both flags untouched.
        if (recipes == null || recipes.isEmpty()) {
            return;
        }
        // A new submission re-arms the replay by clearing both flags, so even a list arriving
        // after an earlier replay is loaded once.
        decoded = recipes;
        reachedVanillaHandler = false;
        replayed = false;
    }

    /**
     * Called when vanilla's own {@code handleUpdateRecipes} runs. Once set, the pending
     * submission is no longer replayed.
     */
    public static void markVanillaHandler() {
        reachedVanillaHandler = true;
    }

    public static synchronized void clear() {
        decoded = null;
        reachedVanillaHandler = false;
        replayed = false;
    }

    /**
     * Replays the pending submission into the client recipe manager, at most once, and only
     * while vanilla's handler has not run and a client level exists.
     */
    public static synchronized void tick() {
        if (replayed || reachedVanillaHandler) {
            // Either already replayed or vanilla handled the packet itself; replaying now
            // would register the recipes a second time.
            return;
        }

        // This is read once into a local, so the null check and the load use the same list.
        final List<RecipeHolder<?>> pending = decoded;
        if (pending == null) {
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        // With no level yet, the list stays pending and a later tick retries.
        if (level == null) {
            return;
        }

        final RecipeManager manager = level.getRecipeManager();
        manager.replaceRecipes(pending);
        // This is set before the NeoForge event fires, so no later tick loads the same list again.
        // The log uses the local copy because decoded is now null.
        replayed = true;
        decoded = null;

        LOGGER.info(
                "prinenia: vanilla's handler missed the server recipe sync, replaying {} recipes into the client manager",
                pending.size()
        );

        ClientHooks.onRecipesUpdated(manager);
    }
}
