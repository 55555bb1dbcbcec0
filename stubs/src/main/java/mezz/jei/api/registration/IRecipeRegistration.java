// Stand-in for JEI (not the real mod): the recipes phase.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);

    IIngredientManager getIngredientManager();
}
