// Stand-in for JEI (not the real mod): ingredients removed at run time or hidden per context; tells the visibility's listeners what changed.
package mezz.jei.library.ingredients;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;

public class IngredientBlacklistInternal implements IIngredientManager.IIngredientListener, IIngredientVisibility.IListener {
    private final IIngredientManager ingredientManager;
    private final Set<Object> removedIngredientUids = new HashSet<>();
    private final Map<UidContext, Set<Object>> hiddenIngredientUids = new EnumMap<>(UidContext.class);
    private WeakReference<IngredientVisibility> ingredientVisibilityRef;

    public IngredientBlacklistInternal(IIngredientManager ingredientManager) {
        this.ingredientManager = ingredientManager;
        for (UidContext context : UidContext.values()) {
            hiddenIngredientUids.put(context, new HashSet<>());
        }
    }

    public void setIngredientVisibility(IngredientVisibility ingredientVisibility) {
        this.ingredientVisibilityRef = new WeakReference<>(ingredientVisibility);
    }

    public <V> boolean isIngredientBlacklistedByApi(ITypedIngredient<V> ingredient, IIngredientHelper<V> ingredientHelper, UidContext context) {
        return isIngredientRemoved(ingredient, ingredientHelper) || isIngredientHidden(ingredient, ingredientHelper, context);
    }

    private <V> boolean isIngredientRemoved(ITypedIngredient<V> ingredient, IIngredientHelper<V> helper) {
        return removedIngredientUids.contains(helper.getUid(ingredient, UidContext.Ingredient));
    }

    private <V> boolean isIngredientHidden(ITypedIngredient<V> ingredient, IIngredientHelper<V> helper, UidContext context) {
        return hiddenIngredientUids.get(context).contains(helper.getUid(ingredient, context));
    }

    @Override
    public <V> void onIngredientsAdded(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
        for (ITypedIngredient<V> ingredient : ingredients) {
            if (removedIngredientUids.remove(helper.getUid(ingredient, UidContext.Ingredient))) {
                notifyListenersOfVisibilityChange(ingredient, EnumSet.allOf(UidContext.class), true);
            }
        }
    }

    @Override
    public <V> void onIngredientsRemoved(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
        for (ITypedIngredient<V> ingredient : ingredients) {
            if (removedIngredientUids.add(helper.getUid(ingredient, UidContext.Ingredient))) {
                notifyListenersOfVisibilityChange(ingredient, EnumSet.allOf(UidContext.class), false);
            }
        }
    }

    public <V> void onIngredientVisibilityChanged(ITypedIngredient<V> ingredient, boolean visible) {
        onIngredientsVisibilityChanged(List.of(ingredient), EnumSet.allOf(UidContext.class), visible);
    }

    /** Hides (visible false) or shows the ingredients in the contexts. */
    @Override
    public <V> void onIngredientsVisibilityChanged(Collection<ITypedIngredient<V>> ingredients, Collection<UidContext> contexts, boolean visible) {
        for (ITypedIngredient<V> ingredient : ingredients) {
            IIngredientHelper<V> helper = ingredientManager.getIngredientHelper(ingredient.getType());
            Set<UidContext> changed = updateHiddenContexts(ingredient, helper, contexts, visible);
            if (!changed.isEmpty() && !isIngredientRemoved(ingredient, helper)) {
                notifyListenersOfVisibilityChange(ingredient, changed, visible);
            }
        }
    }

    /** The contexts whose hidden state changed. */
    private <V> Set<UidContext> updateHiddenContexts(ITypedIngredient<V> ingredient, IIngredientHelper<V> helper, Collection<UidContext> contexts, boolean visible) {
        Set<UidContext> changed = EnumSet.noneOf(UidContext.class);
        for (UidContext context : contexts) {
            Set<Object> hidden = hiddenIngredientUids.get(context);
            Object uid = helper.getUid(ingredient, context);
            if (visible ? hidden.remove(uid) : hidden.add(uid)) {
                changed.add(context);
            }
        }
        return changed;
    }

    private <T> void notifyListenersOfVisibilityChange(ITypedIngredient<T> ingredient, Collection<UidContext> contexts, boolean visible) {
        IngredientVisibility visibility = ingredientVisibilityRef == null ? null : ingredientVisibilityRef.get();
        if (visibility != null) {
            visibility.notifyListeners(List.of(ingredient), contexts, visible);
        }
    }
}
