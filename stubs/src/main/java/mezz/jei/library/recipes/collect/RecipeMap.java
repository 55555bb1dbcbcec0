// Stand-in for JEI (not the real mod): the recipes holding each ingredient in one role.
package mezz.jei.library.recipes.collect;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public class RecipeMap {
    private final RecipeIngredientTable recipeTable = new RecipeIngredientTable();
    private final IIngredientManager ingredientManager;
    private final RecipeIngredientRole role;

    public RecipeMap(IIngredientManager ingredientManager, RecipeIngredientRole role) {
        this.ingredientManager = ingredientManager;
        this.role = role;
    }

    public RecipeIngredientRole getRole() {
        return role;
    }

    public <T> void addRecipe(T recipe, RecipeType<T> recipeType, List<ITypedIngredient<?>> ingredients) {
        for (ITypedIngredient<?> ingredient : ingredients) {
            addRecipeIngredient(recipe, recipeType, ingredient);
        }
    }

    private <T, I> void addRecipeIngredient(T recipe, RecipeType<T> recipeType, ITypedIngredient<I> ingredient) {
        IIngredientHelper<I> ingredientHelper = ingredientManager.getIngredientHelper(ingredient.getType());
        Object uid = ingredientHelper.getUid(ingredient, UidContext.Recipe);
        recipeTable.add(recipe, recipeType, ingredient.getType(), uid);
    }

    public Stream<RecipeType<?>> getRecipeTypes(ITypedIngredient<?> ingredient) {
        return recipeTable.getRecipeTypes(ingredient.getType(), uidOf(ingredient)).stream();
    }

    public <T> List<T> getRecipes(RecipeType<T> recipeType, ITypedIngredient<?> ingredient) {
        return getRecipes(recipeType, ingredient.getType(), ingredient);
    }

    private <T, I> List<T> getRecipes(RecipeType<T> recipeType, IIngredientType<I> ingredientType, ITypedIngredient<?> ingredient) {
        return recipeTable.get(recipeType, ingredientType, uidOf(ingredient));
    }

    @SuppressWarnings("unchecked")
    private <I> Object uidOf(ITypedIngredient<I> ingredient) {
        return ingredientManager.getIngredientHelper(ingredient.getType()).getUid(ingredient, UidContext.Recipe);
    }

    public void compact() {
        recipeTable.compact();
    }
}
