// Stand-in for JEI (not the real mod): for one role: the recipes of each type by ingredient uid, and the index of which types hold an ingredient.
package mezz.jei.library.recipes.collect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;

public class RecipeIngredientTable {
    private final Map<RecipeType<?>, IngredientToRecipesMap<?>> map = new HashMap<>();
    private final IngredientUidIndex uidIndex = new IngredientUidIndex();

    public <T> void add(T recipe, RecipeType<T> recipeType, IIngredientType<?> ingredientType, Object uid) {
        IngredientToRecipesMap<T> recipes;
        synchronized (map) {
            recipes = get(recipeType);
        }
        recipes.addExact(recipe, ingredientType, uid);
        List<RecipeType<?>> types = uidIndex.computeExactIfAbsent(ingredientType, uid, ArrayList::new);
        if (!types.contains(recipeType)) {
            types.add(recipeType);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> IngredientToRecipesMap<T> get(RecipeType<T> recipeType) {
        return (IngredientToRecipesMap<T>) map.computeIfAbsent(recipeType, t -> new IngredientToRecipesMap<>());
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> get(RecipeType<T> recipeType, IIngredientType<?> ingredientType, Object uid) {
        IngredientToRecipesMap<T> recipes;
        synchronized (map) {
            recipes = (IngredientToRecipesMap<T>) map.get(recipeType);
        }
        return recipes == null ? List.of() : recipes.get(ingredientType, uid);
    }

    public List<RecipeType<?>> getRecipeTypes(IIngredientType<?> ingredientType, Object uid) {
        return uidIndex.get(ingredientType, uid).all();
    }

    public void compact() {
        synchronized (map) {
            map.values().forEach(IngredientToRecipesMap::compact);
        }
    }
}
