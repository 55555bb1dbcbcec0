// Stand-in for JEI (not the real mod): whether an ingredient is shown, with listeners for changes.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;

public interface IIngredientVisibility {
    <V> boolean isIngredientVisible(ITypedIngredient<V> typedIngredient);

    void registerListener(IListener listener);

    interface IListener {
        <V> void onIngredientsVisibilityChanged(Collection<ITypedIngredient<V>> ingredients, Collection<UidContext> contexts, boolean visible);
    }
}
