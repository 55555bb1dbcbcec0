// Stand-in for JEI (not the real mod): every registered ingredient; plugins add and remove ingredients at run time, listeners hear of it.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.ingredients.TypedIngredient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IngredientManager implements IIngredientManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private final RegisteredIngredients registeredIngredients;
    private final List<IIngredientListener> listeners = new ArrayList<>();

    public IngredientManager(RegisteredIngredients registeredIngredients) {
        this.registeredIngredients = registeredIngredients;
    }

    @Override
    public <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType) {
        return registeredIngredients.getIngredientInfo(ingredientType).getIngredientHelper();
    }

    @Override
    public <V> IIngredientRenderer<V> getIngredientRenderer(IIngredientType<V> ingredientType) {
        return registeredIngredients.getIngredientInfo(ingredientType).getIngredientRenderer();
    }

    @Override
    public Collection<IIngredientType<?>> getRegisteredIngredientTypes() {
        return registeredIngredients.getIngredientTypes();
    }

    @Override
    public <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType) {
        return registeredIngredients.getIngredientInfo(ingredientType).getAllIngredients();
    }

    @Override
    public <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        IngredientInfo<V> ingredientInfo = registeredIngredients.getIngredientInfo(ingredientType);
        IIngredientHelper<V> ingredientHelper = ingredientInfo.getIngredientHelper();
        List<V> onServer = ingredients.stream().filter(ingredientHelper::isIngredientOnServer).toList();
        if (onServer.size() < ingredients.size()) {
            LOGGER.warn("Attempted to add {} ingredients that are not on the server", ingredients.size() - onServer.size());
        }
        List<ITypedIngredient<V>> typedIngredients = TypedIngredient.createAndFilterInvalidNonnullList(this, ingredientType, onServer, false);
        ingredientInfo.addIngredients(typedIngredients);
        for (IIngredientListener listener : listeners) {
            listener.onIngredientsAdded(ingredientHelper, typedIngredients);
        }
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        IngredientInfo<V> ingredientInfo = registeredIngredients.getIngredientInfo(ingredientType);
        IIngredientHelper<V> ingredientHelper = ingredientInfo.getIngredientHelper();
        List<ITypedIngredient<V>> typedIngredients = TypedIngredient.createAndFilterInvalidNonnullList(this, ingredientType, ingredients, false);
        ingredientInfo.removeIngredients(typedIngredients);
        for (IIngredientListener listener : listeners) {
            listener.onIngredientsRemoved(ingredientHelper, typedIngredients);
        }
    }

    @Override
    public void registerIngredientListener(IIngredientListener listener) {
        listeners.add(listener);
    }

    public void onRuntimeStopped() {
        listeners.clear();
    }
}
