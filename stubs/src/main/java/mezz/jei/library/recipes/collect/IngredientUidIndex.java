// Stand-in for JEI (not the real mod): which recipe types hold an ingredient, by its exact uid and by a grouping uid.
package mezz.jei.library.recipes.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeType;

public class IngredientUidIndex {
    private final Map<IIngredientType<?>, Map<Object, List<RecipeType<?>>>> exact = new HashMap<>();
    private final Map<IIngredientType<?>, Map<Object, Set<RecipeType<?>>>> grouping = new HashMap<>();

    public MatchBuckets get(IIngredientType<?> ingredientType, Object uid) {
        return get(ingredientType, uid, null);
    }

    public MatchBuckets get(IIngredientType<?> ingredientType, Object exactUid, Object groupingUid) {
        Collection<RecipeType<?>> exactTypes = exact.getOrDefault(ingredientType, Map.of()).get(exactUid);
        Collection<RecipeType<?>> groupTypes = groupingUid == null ? null : grouping.getOrDefault(ingredientType, Map.of()).get(groupingUid);
        if (exactTypes == null && groupTypes == null) {
            return MatchBuckets.EMPTY;
        }
        return new MatchBuckets(exactTypes == null ? List.of() : List.copyOf(exactTypes), groupTypes == null ? Set.of() : Set.copyOf(groupTypes));
    }

    public List<RecipeType<?>> computeExactIfAbsent(IIngredientType<?> ingredientType, Object uid, Supplier<List<RecipeType<?>>> supplier) {
        return exact.computeIfAbsent(ingredientType, t -> new HashMap<>()).computeIfAbsent(uid, u -> supplier.get());
    }

    public Set<RecipeType<?>> computeGroupingIfAbsent(IIngredientType<?> ingredientType, Object uid, Supplier<Set<RecipeType<?>>> supplier) {
        return grouping.computeIfAbsent(ingredientType, t -> new HashMap<>()).computeIfAbsent(uid, u -> supplier.get());
    }

    public void forEach(EntryConsumer consumer) {
        exact.forEach((type, byUid) -> byUid.forEach((uid, types) -> consumer.accept(type, uid, types)));
    }

    public interface EntryConsumer {
        void accept(IIngredientType<?> ingredientType, Object uid, Collection<RecipeType<?>> recipeTypes);
    }
}
