// Stand-in for JEI (not the real mod): whether an ingredient is shown (not removed or hidden), and who hears of changes.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;

public class IngredientVisibility implements IIngredientVisibility {
    private final IngredientBlacklistInternal blacklist;
    private final IIngredientManager ingredientManager;
    private final List<IListener> listeners = new ArrayList<>();

    public IngredientVisibility(IngredientBlacklistInternal blacklist, IIngredientManager ingredientManager) {
        this.blacklist = blacklist;
        this.ingredientManager = ingredientManager;
        blacklist.setIngredientVisibility(this);
    }

    @Override
    public <V> boolean isIngredientVisible(ITypedIngredient<V> typedIngredient) {
        // Only the API blacklist is checked in this stub, whereas JEI's visibility also hides
        // ingredients the player hid in edit mode.
        IIngredientHelper<V> ingredientHelper = ingredientManager.getIngredientHelper(typedIngredient.getType());
        return !blacklist.isIngredientBlacklistedByApi(typedIngredient, ingredientHelper, UidContext.Ingredient);
    }

    @Override
    public void registerListener(IListener listener) {
        listeners.add(listener);
    }

    public <V> void notifyListeners(Collection<ITypedIngredient<V>> typedIngredients, boolean visible) {
        notifyListeners(typedIngredients, Set.of(UidContext.values()), visible);
    }

    public <V> void notifyListeners(Collection<ITypedIngredient<V>> typedIngredients, Collection<UidContext> contexts, boolean visible) {
        for (IListener listener : listeners) {
            listener.onIngredientsVisibilityChanged(typedIngredients, contexts, visible);
        }
    }

    public void onRuntimeStopped() {
        listeners.clear();
    }
}
