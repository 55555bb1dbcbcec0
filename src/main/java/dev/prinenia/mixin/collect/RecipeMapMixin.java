/*
 * Changes how a recipe map lists recipe types, returns recipes for an ingredient, compacts its
 * table and picks ingredient uids while indexing recipes. Both read paths hand out lists that
 * later map changes cannot alter: the type stream is collected into a list first, and recipe lists
 * that are not CompactRecipeIndex.Frozen are copied. The uid redirect consults JeiLoadProgress and
 * ItemSubtypeCache, and records its first use in MixinApplied.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.CompactRecipeIndex;
import dev.prinenia.ItemSubtypeCache;
import dev.prinenia.JeiLoadProgress;
import dev.prinenia.MixinApplied;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;
import mezz.jei.library.recipes.collect.RecipeIngredientTable;
import mezz.jei.library.recipes.collect.RecipeMap;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.UnmodifiableView;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Materializes getRecipeTypes, copies non-frozen recipe lists on read, and uses the item
 * itself as the uid for subtype-free items while JEI is loading.
 */
@Mixin(value = RecipeMap.class, remap = false)
public abstract class RecipeMapMixin {
    /**
     * Shared by every map instance; once the item fast path has been taken, later calls skip
     * MixinApplied.mark.
     */
    @Unique
    private static volatile boolean prinenia$uidFastPathMarked;

    @Shadow
    private RecipeIngredientTable recipeTable;

    @Shadow
    private IIngredientManager ingredientManager;

    /**
     * Body never runs: Mixin binds this to the target's three-argument lookup, which the overwrite
     * below calls.
     */
    @Shadow
    private <T, I> List<T> getRecipes(RecipeType<T> recipeType, IIngredientType<I> ingredientType, ITypedIngredient<?> ingredient) {
        throw new AssertionError();
    }

    /** Replaces the returned stream with one backed by a materialized list. */
    @Inject(method = "getRecipeTypes", at = @At("RETURN"), cancellable = true)
    private void jeiAsyncMaterializeGetRecipeTypes(CallbackInfoReturnable<Stream<RecipeType<?>>> cir) {
        Stream<RecipeType<?>> types = cir.getReturnValue();
        if (types != null) {
            // Collecting the stream first means the returned stream reads from its own list rather
            // than from whatever backed the original.
            cir.setReturnValue(types.toList().stream());
        }
    }

    /** Frozen lists are returned as they are, any other list is copied. */
    @Overwrite
    public <T> @UnmodifiableView List<T> getRecipes(RecipeType<T> recipeType, ITypedIngredient<?> ingredient) {
        List<T> recipes = getRecipes(recipeType, ingredient.getType(), ingredient);
        // Null and empty both become the same immutable empty list, so callers need no null check.
        if (recipes == null || recipes.isEmpty()) {
            return List.of();
        }
        return recipes instanceof CompactRecipeIndex.Frozen ? recipes : List.copyOf(recipes);
    }

    @Overwrite
    public void compact() {
        // Compaction is left entirely to the ingredient table.
        recipeTable.compact();
    }

    @Redirect(
        method = "addRecipeIngredient",
        at = @At(
            value = "INVOKE",
            target = "Lmezz/jei/api/ingredients/IIngredientHelper;getUid(Lmezz/jei/api/ingredients/ITypedIngredient;Lmezz/jei/api/ingredients/subtypes/UidContext;)Ljava/lang/Object;"))
    private <T> Object prinenia$fastUid(
        IIngredientHelper<T> ingredientHelper, ITypedIngredient<T> typedIngredient, UidContext context
    ) {
        // Only item-stack ingredients during loading take the shortcut; every other case falls
        // through to the helper's own uid.
        if (JeiLoadProgress.isLoading() && typedIngredient instanceof TypedItemStack typedItem) {
            Item item = ((TypedItemStackAccess) typedItem).prinenia$getItem();
            if (!ItemSubtypeCache.hasSubtypes(ingredientManager, item)) {
                if (!prinenia$uidFastPathMarked) {
                    prinenia$uidFastPathMarked = true;
                    MixinApplied.mark("collect.RecipeMapMixin");
                }
                // The Item object itself is the uid, so all stacks of one subtype-free item share
                // a single key.
                return item;
            }
        }
        return ingredientHelper.getUid(typedIngredient, context);
    }
}
