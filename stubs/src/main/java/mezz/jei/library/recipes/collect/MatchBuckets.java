// Stand-in for JEI (not the real mod): the recipe types found for one ingredient: by its exact uid and by its group.
package mezz.jei.library.recipes.collect;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.recipe.RecipeType;

public record MatchBuckets(Collection<RecipeType<?>> exact, Collection<RecipeType<?>> grouping) {
    public static final MatchBuckets EMPTY = new MatchBuckets(List.of(), Set.of());

    public List<RecipeType<?>> all() {
        Set<RecipeType<?>> all = new LinkedHashSet<>(exact);
        all.addAll(grouping);
        return List.copyOf(all);
    }
}
