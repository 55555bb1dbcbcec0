// Stand-in for JEI (not the real mod): an item stack's tooltip is its name.
package mezz.jei.library.plugins.vanilla.ingredients;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientRenderer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ItemStackRenderer implements IIngredientRenderer<ItemStack> {
    @Override
    public List<Component> getTooltip(ItemStack ingredient, TooltipFlag tooltipFlag) {
        return List.of(ingredient.getHoverName());
    }
}
