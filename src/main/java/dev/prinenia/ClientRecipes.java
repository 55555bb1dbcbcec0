package dev.prinenia;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.common.Internal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/// Keeps the client's [RecipeManager] holding exactly the recipes JEI
/// captured from the server sync, restoring them when they have drifted.
public final class ClientRecipes {

    private static final Logger LOGGER = LogManager.getLogger();

    /// Reentrant depth of the current thread's `#ignoreNextRecipeRead` scopes.
    private static final ThreadLocal<Integer> IGNORED_READS = ThreadLocal.withInitial(() -> 0);

    private ClientRecipes() {
    }

    /// Opens a scope in which this thread's recipe reads are ignored.
    /// Close it with [#endIgnoredRecipeRead].
    public static void ignoreNextRecipeRead() {
        IGNORED_READS.set(IGNORED_READS.get() + 1);
    }

    /// Whether the current thread is inside an `#ignoreNextRecipeRead` scope.
    public static boolean ignoringRecipeRead() {
        return IGNORED_READS.get() > 0;
    }

    /// Closes one `#ignoreNextRecipeRead` scope on this thread.
    public static void endIgnoredRecipeRead() {
        int depth = IGNORED_READS.get();
        // An unpaired end leaves the depth at 0 instead of going negative.
        if (depth > 0) {
            IGNORED_READS.set(depth - 1);
        }
    }

    /// Puts JEI's synced recipes back into the client level's
    /// [RecipeManager] when its recipe ids differ from them.
    public static void restoreIfDrifted() {
        // Before JEI has captured synced recipes, there is nothing to restore from.
        if (!Internal.hasClientSyncedRecipes()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        List<RecipeHolder<?>> synced = Internal.getClientSyncedRecipes();
        RecipeManager manager = level.getRecipeManager();
        Set<ResourceLocation> wanted = new HashSet<>();
        // null holders are skipped here and again when rebuilding, so both passes agree on the id
        // set.
        for (RecipeHolder<?> holder : synced) {
            if (holder != null) {
                wanted.add(holder.id());
            }
        }
        // Set equality ignores order and duplicate ids; the manager is replaced only when the id
        // sets differ.
        if (managerHasExactly(manager, wanted)) {
            return;
        }
        // The map keeps the synced order. A duplicate id keeps its first position but takes the
        // last holder.
        Map<ResourceLocation, RecipeHolder<?>> unique = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : synced) {
            if (holder != null) {
                unique.put(holder.id(), holder);
            }
        }
        LOGGER.info("prinenia: restoring {} synced recipes before plugin registration", unique.size());
        manager.replaceRecipes(unique.values());
    }

    /// True when the manager's recipe ids are exactly `wanted`.
    private static boolean managerHasExactly(RecipeManager manager, Set<ResourceLocation> wanted) {
        Set<ResourceLocation> present = manager.getRecipeIds()
                .collect(Collectors.toSet());
        return present.equals(wanted);
    }
}
