/*
 * Mixin invoker that makes JEI's RecipeManagerInternal implement this interface, so code holding
 * that manager can cast it and call getRecipeCategoriesUncached directly.
 */
package dev.prinenia.mixin.collect;

import java.util.Collection;
import java.util.stream.Stream;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.recipes.RecipeManagerInternal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * remap is off because the target and its method are JEI names that are not remapped.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public interface RecipeManagerInternalInvoker {

    /**
     * Calls the uncached category query that the cached one falls back to.
     */
    @Invoker("getRecipeCategoriesUncached")
    Stream<IRecipeCategory<?>> jeiAsyncRecipeCategoriesUncached(
            Collection<IRecipeCategory<?>> recipeCategories, IFocusGroup focuses, boolean includeHidden);
}
