// Stand-in for JEI (not the real mod): the recipes of one type by ingredient uid.
package mezz.jei.library.recipes.collect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;

public class IngredientToRecipesMap<R> {
    private final Map<IIngredientType<?>, Map<Object, List<R>>> uidToRecipes = new HashMap<>();

    public void addExact(R recipe, IIngredientType<?> ingredientType, Object uid) {
        List<R> recipes = uidToRecipes.computeIfAbsent(ingredientType, t -> new HashMap<>()).computeIfAbsent(uid, u -> new ArrayList<>());
        if (!recipes.contains(recipe)) {
            recipes.add(recipe);
        }
    }

    public List<R> get(IIngredientType<?> ingredientType, Object uid) {
        return uidToRecipes.getOrDefault(ingredientType, Map.of()).getOrDefault(uid, List.of());
    }

    public void compact() {
        for (Map<Object, List<R>> recipesByUid : uidToRecipes.values()) {
            recipesByUid.replaceAll((uid, recipes) -> List.copyOf(recipes));
        }
    }
}
