package dev.prinenia.mixin.optional;

import dev.prinenia.MixinApplied;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Apotheosis sorts its spawner recipes with a comparator that contradicts itself. The recipes are
 * sorted instead by their offhand input: recipes with an empty offhand first, the rest after.
 */
@Pseudo
@Mixin(targets = "dev.shadowsoffire.apotheosis.spawn.compat.SpawnerJEIPlugin", remap = false)
public abstract class SpawnerRecipeSortMixin {

    @Redirect(method = "registerRecipes", remap = false, require = 0,
            at = @At(value = "INVOKE",
                    target = "Ljava/util/List;sort(Ljava/util/Comparator;)V"))
    private void prinenia$sortRecipesByOffhand(List<?> recipes, Comparator<Object> modComparator) {
        // The getter is looked up once, from the first element's class, and used for every
        // element. An empty list yields null and takes the original sort.
        Method getter = recipes.isEmpty() ? null : prinenia$findOffhandInput(recipes.get(0).getClass());
        if (getter == null) {
            // Not a recipe list this targets: defer to the original comparator unchanged.
            recipes.sort(modComparator);
            return;
        }
        // Ranks are only 0 or 1, so this ordering never contradicts itself, and List.sort is
        // stable, so recipes keep their prior order within each group.
        Comparator<Object> byOffhandItem = (first, second) -> Integer.compare(
                prinenia$offhandRank(getter, first), prinenia$offhandRank(getter, second));
        recipes.sort(byOffhandItem);
        if (!MixinApplied.isApplied("optional.SpawnerRecipeSortMixin")) {
            MixinApplied.mark("optional.SpawnerRecipeSortMixin");
            LogManager.getLogger().info(
                    "prinenia: apotheosis sorts its spawner recipes with an ordering that contradicts itself, "
                            + "so the sort is done by offhand item instead");
        }
    }

    @Unique
    private static Method prinenia$findOffhandInput(Class<?> recipeClass) {
        try {
            // getMethod sees public methods only, inherited ones included. Any failure counts as a
            // list this does not target.
            return recipeClass.getMethod("getOffhandInput");
        } catch (ReflectiveOperationException | RuntimeException | Error failure) {
            return null;
        }
    }

    @Unique
    private static int prinenia$offhandRank(Method offhandInput, Object recipe) {
        try {
            Object offhand = offhandInput.invoke(recipe);
            // Compared by identity: only that exact Ingredient.EMPTY instance ranks 0. A failed
            // invocation also ranks 0, so the recipe joins that first group.
            return offhand == Ingredient.EMPTY ? 0 : 1;
        } catch (ReflectiveOperationException | RuntimeException | Error failure) {
            return 0;
        }
    }
}
