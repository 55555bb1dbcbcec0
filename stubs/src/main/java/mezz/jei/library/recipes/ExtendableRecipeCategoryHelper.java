// Stand-in for JEI (not the real mod): the extension factories of an extendable category, by recipe class, with a cache per recipe.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import mezz.jei.api.recipe.category.extensions.IRecipeCategoryExtension;

public class ExtendableRecipeCategoryHelper<T, W extends IRecipeCategoryExtension> {
    private final List<RecipeHandler<? extends T, ? extends W>> recipeHandlers = new ArrayList<>();
    private final Set<Class<? extends T>> handledClasses = new HashSet<>();
    private final Map<T, W> cache = new HashMap<>();
    private final Class<? extends T> expectedRecipeClass;

    public ExtendableRecipeCategoryHelper(Class<? extends T> expectedRecipeClass) {
        this.expectedRecipeClass = expectedRecipeClass;
    }

    public <R extends T> void addRecipeExtensionFactory(Class<? extends R> recipeClass, Predicate<R> extensionFilter, Function<R, ? extends W> recipeExtensionFactory) {
        if (!expectedRecipeClass.isAssignableFrom(recipeClass)) {
            throw new IllegalArgumentException("Recipe handlers must handle a specific class. Needed: " + expectedRecipeClass + " Got: " + recipeClass);
        }
        if (!handledClasses.add(recipeClass)) {
            throw new IllegalArgumentException("A Recipe Handler has already been registered for: " + recipeClass.getName());
        }
        recipeHandlers.add(new RecipeHandler<R, W>(recipeClass, extensionFilter, recipeExtensionFactory));
    }

    public <R extends T> Optional<W> getOptionalRecipeExtension(R recipe) {
        if (cache.containsKey(recipe)) {
            return Optional.ofNullable(cache.get(recipe));
        }
        Optional<W> extension = getBestRecipeHandler(recipe).map(handler -> handler.apply(recipe));
        cache.put(recipe, extension.orElse(null));
        return extension;
    }

    /** The handler of the closest matching class. */
    @SuppressWarnings("unchecked")
    private <R extends T> Optional<RecipeHandler<R, W>> getBestRecipeHandler(R recipe) {
        RecipeHandler<R, W> best = null;
        for (RecipeHandler<? extends T, ? extends W> handler : recipeHandlers) {
            if (handler.handles(recipe) && (best == null || best.recipeClass.isAssignableFrom(handler.recipeClass))) {
                best = (RecipeHandler<R, W>) handler;
            }
        }
        return Optional.ofNullable(best);
    }

    public static class RecipeHandler<T, W extends IRecipeCategoryExtension> {
        private final Class<? extends T> recipeClass;
        private final Predicate<T> extensionFilter;
        private final Function<T, ? extends W> factory;

        public RecipeHandler(Class<? extends T> recipeClass, Predicate<T> extensionFilter, Function<T, ? extends W> factory) {
            this.recipeClass = recipeClass;
            this.extensionFilter = extensionFilter;
            this.factory = factory;
        }

        @SuppressWarnings("unchecked")
        private boolean handles(Object recipe) {
            return recipeClass.isInstance(recipe) && (extensionFilter == null || extensionFilter.test((T) recipe));
        }

        public W apply(T recipe) {
            return factory.apply(recipe);
        }
    }
}
