package dev.prinenia.mixin.collect;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.library.ingredients.RecipeIngredientSupplier;
import mezz.jei.library.recipes.collect.RecipeTypeData;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Overwrites {@link RecipeTypeData}'s accessors so the recipe list and focus-link
 * map are only touched under their own monitors, and the hidden-recipe set is
 * handed out as a synchronized view.
 */
@Mixin(value = RecipeTypeData.class, remap = false)
public abstract class RecipeTypeDataMixin<T> {

    /** Synchronized view of {@link #hiddenRecipes}, built once on first use. */
    @Unique
    private volatile Set<T> prinenia$hiddenView;

    @Shadow
    private Map<T, List<RecipeIngredientSupplier.FocusLink>> focusLinks;
    @Shadow
    private List<T> recipes;
    @Shadow
    private Set<T> hiddenRecipes;

    /** @reason Snapshot copy under the monitor, so a concurrent {@code addRecipes} can't change the list a caller iterates. */
    @Overwrite
    public List<T> getRecipes() {
        synchronized (recipes) {
            return List.copyOf(recipes);
        }
    }

    /** @reason Synchronized add, paired with the copying {@code getRecipes}. */
    @Overwrite
    public void addRecipes(Collection<T> recipes) {
        synchronized (this.recipes) {
            this.recipes.addAll(recipes);
        }
    }

    /** @reason Synchronized put of a copy of the links. */
    @Overwrite
    public void addFocusLinks(T recipe, List<RecipeIngredientSupplier.FocusLink> links) {
        synchronized (focusLinks) {
            focusLinks.put(recipe, List.copyOf(links));
        }
    }

    /** @reason Synchronized read; the stored list is already an immutable copy. */
    @Overwrite
    @Nullable
    public List<RecipeIngredientSupplier.FocusLink> getFocusLinks(T recipe) {
        synchronized (focusLinks) {
            return focusLinks.get(recipe);
        }
    }

    /** @reason Hands out one synchronized view of the hidden-recipe set instead of the raw set. */
    @Overwrite
    public Set<T> getHiddenRecipes() {
        Set<T> view = prinenia$hiddenView;
        if (view != null) {
            return view;
        }
        // Double-checked build of the view under the set's monitor.
        synchronized (hiddenRecipes) {
            view = prinenia$hiddenView;
            if (view == null) {
                view = Collections.synchronizedSet(hiddenRecipes);
                prinenia$hiddenView = view;
            }
            return view;
        }
    }

}
