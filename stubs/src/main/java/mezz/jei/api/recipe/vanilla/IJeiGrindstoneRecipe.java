// Stand-in for JEI (not the real mod): a grindstone recipe: top and bottom inputs, outputs and the experience range.
package mezz.jei.api.recipe.vanilla;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IJeiGrindstoneRecipe {
    List<ItemStack> getTopInputs();

    List<ItemStack> getBottomInputs();

    List<ItemStack> getOutputs();

    int getMinXpReward();

    int getMaxXpReward();

    ResourceLocation getUid();
}
