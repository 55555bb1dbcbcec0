// Stand-in for JEI (not the real mod): the started JEI's managers.
package mezz.jei.library.runtime;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IScreenHelper;

/**
 * Real JEI's runtime also exposes the recipes GUI, the ingredient list and bookmark overlays, and
 * more managers than these five.
 */
public record JeiRuntime(IIngredientManager ingredientManager, IIngredientVisibility ingredientVisibility, IRecipeManager recipeManager,
                         IIngredientFilter ingredientFilter, IScreenHelper screenHelper) implements IJeiRuntime {
    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    @Override
    public IIngredientVisibility getIngredientVisibility() {
        return ingredientVisibility;
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public IIngredientFilter getIngredientFilter() {
        return ingredientFilter;
    }

    @Override
    public IScreenHelper getScreenHelper() {
        return screenHelper;
    }
}
