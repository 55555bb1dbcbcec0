/*
 * Replaces JEI's ingredient blacklist listeners. Each method here reads and changes the
 * removed-UID set and the hidden-context map inside a synchronized(this) block, and visibility
 * notifications go out after the lock is released. Each listener method gathers its changes into a
 * map from a set of contexts to the ingredients whose visibility changed in exactly those
 * contexts. It then hands that map to jeiAsyncNotifyVisibility, which sends one notification per
 * distinct context set to the IngredientVisibility held by a weak reference.
 */
package dev.prinenia.mixin.collect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.library.ingredients.IngredientBlacklistInternal;
import mezz.jei.library.ingredients.IngredientVisibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Updates the blacklist state under the instance lock and notifies visibility
 * listeners afterwards, outside the lock, once per group of ingredients that
 * share the same changed contexts.
 */
@Mixin(value = IngredientBlacklistInternal.class, remap = false)
public abstract class IngredientBlacklistInternalMixin
        implements IIngredientManager.IIngredientListener, IIngredientVisibility.IListener {

    @Shadow
    private IIngredientManager ingredientManager;

    @Shadow
    private Set<Object> removedIngredientUids;

    @Shadow
    private Map<UidContext, Set<Object>> hiddenIngredientUids;

    @Shadow
    private WeakReference<IngredientVisibility> ingredientVisibilityRef;

    @Shadow
    private <V> boolean isIngredientRemoved(ITypedIngredient<V> ingredient, IIngredientHelper<V> helper) {
        throw new AssertionError();
    }

    @Shadow
    private <V> boolean isIngredientHidden(
            ITypedIngredient<V> ingredient, IIngredientHelper<V> helper, UidContext context) {
        throw new AssertionError();
    }

    @Shadow
    private <T> void notifyListenersOfVisibilityChange(
            ITypedIngredient<T> ingredient, Collection<UidContext> context, boolean visible) {
        throw new AssertionError();
    }

    @Shadow
    private <V> Set<UidContext> updateHiddenContexts(
            ITypedIngredient<V> ingredient, IIngredientHelper<V> helper, Collection<UidContext> contexts, boolean visible) {
        throw new AssertionError();
    }

    public <V> boolean isIngredientBlacklistedByApi(
            ITypedIngredient<V> ingredient, IIngredientHelper<V> ingredientHelper, UidContext context) {
        // Both checks run under one lock, so a concurrent add or remove in this class cannot
        // change the answer between them.
        synchronized (this) {
            if (isIngredientRemoved(ingredient, ingredientHelper)) {
                return true;
            }
            return isIngredientHidden(ingredient, ingredientHelper, context);
        }
    }

    /**
     * Ingredients that were removed become visible again in every context where
     * they are not hidden.
     */
    @Override
    public <V> void onIngredientsAdded(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
        // Filled under the lock but read only after the lock is released.
        Map<Set<UidContext>, List<ITypedIngredient<V>>> grouped = new HashMap<>();
        synchronized (this) {
            for (ITypedIngredient<V> ingredient : ingredients) {
                Object uid = helper.getUid(ingredient, UidContext.Ingredient);
                // remove is true only when the UID was in the removed set, so an ingredient that
                // was never removed, or that repeats within the batch, produces no notification.
                if (removedIngredientUids.remove(uid)) {
                    Set<UidContext> contexts = EnumSet.allOf(UidContext.class);
                    // For example, an ingredient hidden in one context is reported visible only in
                    // the remaining ones; if it is hidden everywhere, the set is empty and
                    // jeiAsyncAddGroup drops it.
                    contexts.removeIf(c -> isIngredientHidden(ingredient, helper, c));
                    jeiAsyncAddGroup(grouped, contexts, ingredient);
                }
            }
        }
        // Listeners are called after the synchronized block ends, so their code does not run while
        // this call holds this object's lock.
        jeiAsyncNotifyVisibility(grouped, true);
    }

    /**
     * Newly removed ingredients become invisible in every context where they were
     * not already hidden.
     */
    @Override
    public <V> void onIngredientsRemoved(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
        Map<Set<UidContext>, List<ITypedIngredient<V>>> grouped = new HashMap<>();
        synchronized (this) {
            for (ITypedIngredient<V> ingredient : ingredients) {
                Object uid = helper.getUid(ingredient, UidContext.Ingredient);
                // add is true only for UIDs not already in the removed set, so removing an
                // ingredient twice notifies once.
                if (removedIngredientUids.add(uid)) {
                    Set<UidContext> contexts = EnumSet.allOf(UidContext.class);
                    contexts.removeIf(c -> isIngredientHidden(ingredient, helper, c));
                    jeiAsyncAddGroup(grouped, contexts, ingredient);
                }
            }
        }
        jeiAsyncNotifyVisibility(grouped, false);
    }

    /**
     * Single-ingredient form, applied to every context.
     */
    public <V> void onIngredientVisibilityChanged(ITypedIngredient<V> ingredient, boolean visible) {
        onIngredientsVisibilityChanged(Set.of(ingredient), Set.of(UidContext.values()), visible);
    }

    /**
     * Updates the hidden contexts and reports the changed ones for ingredients
     * that are not removed.
     */
    @Override
    public <V> void onIngredientsVisibilityChanged(
            Collection<ITypedIngredient<V>> ingredients, Collection<UidContext> contexts, boolean visible) {
        Map<Set<UidContext>, List<ITypedIngredient<V>>> grouped = new HashMap<>();
        synchronized (this) {
            for (ITypedIngredient<V> ingredient : ingredients) {
                IIngredientHelper<V> helper = ingredientManager.getIngredientHelper(ingredient.getType());
                Set<UidContext> hidden = updateHiddenContexts(ingredient, helper, contexts, visible);
                // hidden holds the contexts that updateHiddenContexts reports as changed, with
                // empty meaning no change; a removed ingredient still has its hidden state updated
                // but is not reported.
                if (!isIngredientRemoved(ingredient, helper) && !hidden.isEmpty()) {
                    jeiAsyncAddGroup(grouped, hidden, ingredient);
                }
            }
        }
        jeiAsyncNotifyVisibility(grouped, visible);
    }

    /**
     * Passes each group to the ingredient visibility, if it is still alive.
     */
    private <V> void jeiAsyncNotifyVisibility(Map<Set<UidContext>, List<ITypedIngredient<V>>> grouped, boolean visible) {
        // Nothing is sent for an empty map or when no visibility reference has been attached.
        if (grouped.isEmpty() || ingredientVisibilityRef == null) {
            return;
        }
        // A cleared weak reference means the visibility object is gone, so the notifications are
        // dropped.
        IngredientVisibility visibility = ingredientVisibilityRef.get();
        if (visibility == null) {
            return;
        }
        for (var entry : grouped.entrySet()) {
            visibility.notifyListeners(entry.getValue(), entry.getKey(), visible);
        }
    }

    private static <V> void jeiAsyncAddGroup(
            Map<Set<UidContext>, List<ITypedIngredient<V>>> grouped, Set<UidContext> contexts, ITypedIngredient<V> ingredient) {
        if (contexts.isEmpty()) {
            return;
        }
        // Set.copyOf gives an immutable key compared by contents, so ingredients whose changed
        // contexts are equal share one list even when their sets were separate EnumSet instances,
        // and later changes to those sets cannot alter the key.
        grouped.computeIfAbsent(Set.copyOf(contexts), unused -> new ArrayList<>()).add(ingredient);
    }
}
