// Stand-in for JEI (not the real mod): what a started JEI offers plugins.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IIngredientVisibility getIngredientVisibility();

    IRecipeManager getRecipeManager();

    IIngredientFilter getIngredientFilter();

    IScreenHelper getScreenHelper();
}
