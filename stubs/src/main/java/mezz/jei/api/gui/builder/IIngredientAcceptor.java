// Stand-in for JEI (not the real mod): something ingredients are added to (a recipe slot, a catalyst list).
package mezz.jei.api.gui.builder;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    <I> THIS addIngredient(IIngredientType<I> ingredientType, I ingredient);

    default THIS addItemStack(ItemStack itemStack) {
        return addIngredient(VanillaTypes.ITEM_STACK, itemStack);
    }

    @SuppressWarnings("unchecked")
    default THIS addIngredients(Ingredient ingredient) {
        for (ItemStack stack : ingredient.getItems()) {
            addItemStack(stack);
        }
        return (THIS) this;
    }
}
