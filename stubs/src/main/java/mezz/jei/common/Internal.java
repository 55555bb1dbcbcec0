// Stand-in for JEI (not the real mod): JEI's global state: the runtime and the recipes the server synced.
package mezz.jei.common;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.config.JeiClientConfigs;

import net.minecraft.world.item.crafting.RecipeHolder;

public final class Internal {
    private static volatile IJeiRuntime jeiRuntime;
    private static volatile List<RecipeHolder<?>> clientSyncedRecipes;
    private static volatile JeiClientConfigs clientConfigs;

    private Internal() {
    }

    public static IJeiRuntime getJeiRuntime() {
        IJeiRuntime runtime = jeiRuntime;
        if (runtime == null) {
            throw new IllegalStateException("JEI has not started yet");
        }
        return runtime;
    }

    public static Optional<IJeiRuntime> getOptionalJeiRuntime() {
        return Optional.ofNullable(jeiRuntime);
    }

    /** Null clears it. */
    public static void setRuntime(IJeiRuntime runtime) {
        jeiRuntime = runtime;
    }

    /** Called when the server's recipe sync arrives; null forgets it. */
    public static void setClientSyncedRecipes(List<RecipeHolder<?>> recipes) {
        clientSyncedRecipes = recipes == null ? null : List.copyOf(recipes);
    }

    public static boolean hasClientSyncedRecipes() {
        return clientSyncedRecipes != null;
    }

    public static List<RecipeHolder<?>> getClientSyncedRecipes() {
        List<RecipeHolder<?>> recipes = clientSyncedRecipes;
        return recipes == null ? List.of() : recipes;
    }

    /** Whether the server sent the client any recipes. */
    public static boolean hasClientRecipes() {
        return !getClientSyncedRecipes().isEmpty();
    }

    public static JeiClientConfigs getClientConfigs() {
        JeiClientConfigs configs = clientConfigs;
        if (configs == null) {
            throw new IllegalStateException("JEI's client configs are not loaded");
        }
        return configs;
    }

    public static void setClientConfigs(JeiClientConfigs configs) {
        clientConfigs = configs;
    }
}
