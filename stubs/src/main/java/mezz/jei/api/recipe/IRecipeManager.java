// Stand-in for JEI (not the real mod): looks up registered recipes and categories, hides and shows them.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    /** Recipes of the type; with focuses, those holding a focused ingredient in its role. */
    <T> List<T> getRecipes(RecipeType<T> recipeType, IFocusGroup focuses, boolean includeHidden);

    /** Visible (or all) categories; with focuses, those with a recipe or catalyst for them. */
    List<IRecipeCategory<?>> getRecipeCategories(IFocusGroup focuses, boolean includeHidden);

    /** The recipe types holding the ingredient in the role. */
    List<RecipeType<?>> getRecipeTypes(RecipeIngredientRole role, ITypedIngredient<?> ingredient);

    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    void hideRecipeCategory(RecipeType<?> recipeType);

    void unhideRecipeCategory(RecipeType<?> recipeType);
}
