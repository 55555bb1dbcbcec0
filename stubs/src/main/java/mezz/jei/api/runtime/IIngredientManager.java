// Stand-in for JEI (not the real mod): every registered ingredient by type, with runtime add and remove.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.world.item.ItemStack;

/**
 * JEI's real manager also has lookups such as createTypedIngredient, which this stub does not
 * declare.
 */
public interface IIngredientManager {
    <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType);

    <V> IIngredientRenderer<V> getIngredientRenderer(IIngredientType<V> ingredientType);

    Collection<IIngredientType<?>> getRegisteredIngredientTypes();

    <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType);

    default Collection<ItemStack> getAllItemStacks() {
        return getAllIngredients(VanillaTypes.ITEM_STACK);
    }

    <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);

    <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients);

    void registerIngredientListener(IIngredientListener listener);

    interface IIngredientListener {
        <V> void onIngredientsAdded(IIngredientHelper<V> ingredientHelper, Collection<ITypedIngredient<V>> ingredients);

        <V> void onIngredientsRemoved(IIngredientHelper<V> ingredientHelper, Collection<ITypedIngredient<V>> ingredients);
    }
}
