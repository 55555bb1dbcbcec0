// Stand-in for JEI (not the real mod): an ingredient list entry with the strings it is searched by.
package mezz.jei.gui.ingredients;

import java.util.Collection;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IListElementInfo<V> {
    IListElement<V> getElement();

    ITypedIngredient<V> getTypedIngredient();

    Object getUid();

    Collection<String> getNames();

    Collection<String> getModNames();

    Collection<String> getTooltipStrings();
}
