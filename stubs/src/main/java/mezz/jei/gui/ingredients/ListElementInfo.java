// Stand-in for JEI (not the real mod): list entry info built from the ingredient's helper.
package mezz.jei.gui.ingredients;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.util.SafeIngredientUtil;

public class ListElementInfo<V> implements IListElementInfo<V> {
    private final IListElement<V> element;
    private final IIngredientManager ingredientManager;
    private final Object uid;
    private final List<String> names;
    private final List<String> modNames;

    public ListElementInfo(ITypedIngredient<V> typedIngredient, IIngredientManager ingredientManager) {
        IIngredientHelper<V> helper = ingredientManager.getIngredientHelper(typedIngredient.getType());
        V ingredient = typedIngredient.getIngredient();
        this.element = () -> typedIngredient;
        this.ingredientManager = ingredientManager;
        this.uid = helper.getUid(typedIngredient, UidContext.Ingredient);
        this.names = List.of(helper.getDisplayName(ingredient).toLowerCase(Locale.ROOT));
        // Here the only mod string is the ingredient's display mod id in lower case, so an '@'
        // search can match only that id; real JEI also indexes the mod's display name, so '@'
        // matches either.
        this.modNames = List.of(helper.getDisplayModId(ingredient).toLowerCase(Locale.ROOT));
    }

    @Override
    public IListElement<V> getElement() {
        return element;
    }

    @Override
    public ITypedIngredient<V> getTypedIngredient() {
        return element.getTypedIngredient();
    }

    @Override
    public Object getUid() {
        return uid;
    }

    @Override
    public Collection<String> getNames() {
        return names;
    }

    @Override
    public Collection<String> getModNames() {
        return modNames;
    }

    @Override
    public Collection<String> getTooltipStrings() {
        return SafeIngredientUtil.getPlainTooltipForSearch(ingredientManager, getTypedIngredient()).stream()
                .map(line -> line.toLowerCase(Locale.ROOT))
                .toList();
    }
}
