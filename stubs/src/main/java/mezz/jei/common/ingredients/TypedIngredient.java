// Stand-in for JEI (not the real mod): an ingredient with its type; item stacks get JEI's item wrappers.
package mezz.jei.common.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import net.minecraft.world.item.ItemStack;

public final class TypedIngredient<T> implements ITypedIngredient<T> {
    private final IIngredientType<T> type;
    private final T ingredient;

    private TypedIngredient(IIngredientType<T> type, T ingredient) {
        this.type = type;
        this.ingredient = ingredient;
    }

    /** Null for a null or invalid ingredient. */
    @SuppressWarnings("unchecked")
    public static <T> ITypedIngredient<T> createAndFilterInvalid(IIngredientHelper<T> ingredientHelper, IIngredientType<T> ingredientType, T ingredient, boolean normalize) {
        if (ingredient == null || !ingredientHelper.isValidIngredient(ingredient)) {
            return null;
        }
        if (ingredientType == VanillaTypes.ITEM_STACK) {
            ItemStack stack = (ItemStack) ingredient;
            return (ITypedIngredient<T>) TypedItemStack.create(normalize ? stack.copyWithCount(1) : stack);
        }
        return new TypedIngredient<>(ingredientType, ingredient);
    }

    public static <T> List<ITypedIngredient<T>> createAndFilterInvalidNonnullList(IIngredientManager ingredientManager, IIngredientType<T> ingredientType, Collection<T> ingredients, boolean normalize) {
        IIngredientHelper<T> ingredientHelper = ingredientManager.getIngredientHelper(ingredientType);
        List<ITypedIngredient<T>> typed = new ArrayList<>(ingredients.size());
        for (T ingredient : ingredients) {
            ITypedIngredient<T> result = createAndFilterInvalid(ingredientHelper, ingredientType, ingredient, normalize);
            if (result != null) {
                typed.add(result);
            }
        }
        return typed;
    }

    @Override
    public IIngredientType<T> getType() {
        return type;
    }

    @Override
    public T getIngredient() {
        return ingredient;
    }

    @Override
    public String toString() {
        return String.valueOf(ingredient);
    }
}
