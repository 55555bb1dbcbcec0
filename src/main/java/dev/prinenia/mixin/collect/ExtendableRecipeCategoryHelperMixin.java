/*
 * Replaces two methods of JEI's extendable recipe category helper so that both take the helper's
 * own monitor. Registration checks the recipe class, skips a class already registered and appends
 * a handler. Lookup reads the shared cache and picks a handler while holding the lock, runs the
 * factory without it, then locks again to store the result. The lock only coordinates with other
 * code that synchronizes on the same helper.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.MixinApplied;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import mezz.jei.api.recipe.category.extensions.IRecipeCategoryExtension;
import mezz.jei.library.recipes.ExtendableRecipeCategoryHelper;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Makes extension registration and lookup safe across threads; a second registration for a recipe class keeps the
 * existing one.
 */
@Mixin(value = ExtendableRecipeCategoryHelper.class, remap = false)
public abstract class ExtendableRecipeCategoryHelperMixin<T, W extends IRecipeCategoryExtension> {

    @Shadow
    private List<ExtendableRecipeCategoryHelper.RecipeHandler<? extends T, ? extends W>> recipeHandlers;

    @Shadow
    private Set<Class<? extends T>> handledClasses;

    @Shadow
    private Map<T, @Nullable W> cache;

    @Shadow
    private Class<? extends T> expectedRecipeClass;

    /**
     * Calls go to the target class's own method, so this body does not run.
     */
    @Shadow
    private <R extends T> Optional<ExtendableRecipeCategoryHelper.RecipeHandler<R, W>> getBestRecipeHandler(R recipe) {
        throw new AssertionError();
    }

    @Overwrite
    public <R extends T> void addRecipeExtensionFactory(Class<? extends R> recipeClass, @Nullable Predicate<R> extensionFilter, Function<R, ? extends W> recipeExtensionFactory) {
        MixinApplied.mark("collect.ExtendableRecipeCategoryHelperMixin");

        synchronized (this) {
            // The class must be the expected recipe class or a subtype of it, and it is checked
            // before the duplicate test, so a wrong class always throws.
            if (!expectedRecipeClass.isAssignableFrom(recipeClass)) {
                throw new IllegalArgumentException("Recipe handlers must handle a specific class. Needed: " + expectedRecipeClass + " Got: " + recipeClass);
            }

            // Matching is by exact class, so a subclass of an already registered class still gets
            // its own handler.
            if (handledClasses.contains(recipeClass)) {
                // First registration wins.
                LogManager.getLogger().warn("prinenia: kept the existing recipe extension for {}", recipeClass.getName());
                return;
            }

            handledClasses.add(recipeClass);
            // Raw casts let the wildcard-typed class and factory fit the handler's generic
            // constructor.
            recipeHandlers.add(new ExtendableRecipeCategoryHelper.RecipeHandler((Class) recipeClass, extensionFilter, (Function) recipeExtensionFactory));
        }
    }

    /**
     * Runs the extension factory outside the monitor and caches its result; if another thread cached a result
     * meanwhile, that one is returned.
     */
    @Overwrite
    public <R extends T> Optional<W> getOptionalRecipeExtension(R recipe) {
        ExtendableRecipeCategoryHelper.RecipeHandler<R, W> bestHandler;

        synchronized (this) {
            // containsKey tells a cached null, meaning no extension, apart from a recipe never
            // looked up.
            if (cache.containsKey(recipe)) {
                return Optional.ofNullable(cache.get(recipe));
            }

            // Choosing the handler under the lock keeps it from reading recipeHandlers while a
            // registration appends to it.
            bestHandler = getBestRecipeHandler(recipe).orElse(null);
        }

        Optional<W> recipeExtension;

        if (bestHandler == null) {
            recipeExtension = Optional.empty();
        } else {
            // Two threads may both run the factory for the same recipe, and only the first result
            // to reach the cache is kept.
            recipeExtension = Optional.ofNullable(bestHandler.apply(recipe));
        }

        synchronized (this) {
            if (cache.containsKey(recipe)) {
                // Another thread cached a result first; keep its entry.
                return Optional.ofNullable(cache.get(recipe));
            }

            // An empty result is stored as null, so later lookups hit the cache instead of running
            // the factory again.
            cache.put(recipe, recipeExtension.orElse(null));
            return recipeExtension;
        }
    }
}
