// Stand-in for JEI (not the real mod): the recipes phase: recipes go straight into the recipe manager.
package mezz.jei.library.load.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.recipes.RecipeManagerInternal;

public class RecipeRegistration implements IRecipeRegistration {
    private final RecipeManagerInternal recipeManager;
    private final IIngredientManager ingredientManager;

    public RecipeRegistration(RecipeManagerInternal recipeManager, IIngredientManager ingredientManager) {
        this.recipeManager = recipeManager;
        this.ingredientManager = ingredientManager;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        recipeManager.addRecipes(recipeType, recipes);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }
}
