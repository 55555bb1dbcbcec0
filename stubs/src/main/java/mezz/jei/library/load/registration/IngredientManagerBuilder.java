// Stand-in for JEI (not the real mod): the ingredients phase: collects each type's ingredients, helper and renderer.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeManager;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.library.ingredients.IngredientInfo;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.ingredients.RegisteredIngredients;

public class IngredientManagerBuilder implements IModIngredientRegistration {
    private final List<IngredientInfo<?>> ingredientInfos = Collections.synchronizedList(new ArrayList<>());
    private final ISubtypeManager subtypeManager;

    public IngredientManagerBuilder(ISubtypeManager subtypeManager) {
        this.subtypeManager = subtypeManager;
    }

    /**
     * Unlike JEI, which throws when an ingredient type is registered twice, this stub accepts it,
     * and RegisteredIngredients keeps the later info.
     */
    @Override
    public <V> void register(IIngredientType<V> ingredientType, Collection<V> allIngredients, IIngredientHelper<V> ingredientHelper, IIngredientRenderer<V> ingredientRenderer) {
        ingredientInfos.add(new IngredientInfo<>(ingredientType, allIngredients, ingredientHelper, ingredientRenderer));
    }

    @Override
    public ISubtypeManager getSubtypeManager() {
        return subtypeManager;
    }

    public IngredientManager build() {
        return new IngredientManager(new RegisteredIngredients(List.copyOf(ingredientInfos)));
    }
}
