// Stand-in for JEI (not the real mod): one category with its recipes, hidden recipes and the recipes' focus links.
package mezz.jei.library.recipes.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;

public class RecipeTypeData<T> {
    private final IRecipeCategory<T> recipeCategory;
    private final List<T> recipes = new ArrayList<>();
    private final Set<T> hiddenRecipes = new HashSet<>();
    private final Map<T, List<RecipeIngredientSupplier.FocusLink>> focusLinks = new HashMap<>();

    public RecipeTypeData(IRecipeCategory<T> recipeCategory) {
        this.recipeCategory = recipeCategory;
    }

    public IRecipeCategory<T> getRecipeCategory() {
        return recipeCategory;
    }

    public List<T> getRecipes() {
        return recipes;
    }

    public void addRecipes(Collection<T> recipes) {
        this.recipes.addAll(recipes);
    }

    public void addFocusLinks(T recipe, List<RecipeIngredientSupplier.FocusLink> links) {
        focusLinks.put(recipe, links);
    }

    /** Null when none are stored for the recipe. */
    public List<RecipeIngredientSupplier.FocusLink> getFocusLinks(T recipe) {
        return focusLinks.get(recipe);
    }

    public Set<T> getHiddenRecipes() {
        return hiddenRecipes;
    }
}
