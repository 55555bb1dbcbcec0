// Stand-in for JEI (not the real mod): the recipe manager plugins and the GUI use.
package mezz.jei.library.recipes;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class RecipeManager implements IRecipeManager {
    private final RecipeManagerInternal internal;

    public RecipeManager(RecipeManagerInternal internal) {
        this.internal = internal;
    }

    public RecipeManagerInternal getInternal() {
        return internal;
    }

    @Override
    public <T> List<T> getRecipes(RecipeType<T> recipeType, IFocusGroup focuses, boolean includeHidden) {
        return internal.getRecipes(recipeType, focuses, includeHidden).toList();
    }

    @Override
    public List<IRecipeCategory<?>> getRecipeCategories(IFocusGroup focuses, boolean includeHidden) {
        return internal.getRecipeCategories(List.of(), focuses, includeHidden).toList();
    }

    @Override
    public List<RecipeType<?>> getRecipeTypes(RecipeIngredientRole role, ITypedIngredient<?> ingredient) {
        return internal.getRecipeTypes(role, ingredient);
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        // No null or main-thread check before delegating, unlike JEI, whose recipe manager checks
        // its arguments first.
        internal.hideRecipes(recipeType, recipes);
    }

    @Override
    public <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes) {
        internal.unhideRecipes(recipeType, recipes);
    }

    @Override
    public void hideRecipeCategory(RecipeType<?> recipeType) {
        internal.hideRecipeCategory(recipeType);
    }

    @Override
    public void unhideRecipeCategory(RecipeType<?> recipeType) {
        internal.unhideRecipeCategory(recipeType);
    }
}
