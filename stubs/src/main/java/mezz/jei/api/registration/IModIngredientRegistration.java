// Stand-in for JEI (not the real mod): the ingredients phase.
package mezz.jei.api.registration;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeManager;

public interface IModIngredientRegistration {
    <V> void register(IIngredientType<V> ingredientType, Collection<V> allIngredients,
                      IIngredientHelper<V> ingredientHelper, IIngredientRenderer<V> ingredientRenderer);

    /**
     * JEI's real registration also offers getColorHelper, which this stub does not declare.
     */
    ISubtypeManager getSubtypeManager();
}
