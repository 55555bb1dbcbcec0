// Stand-in for JEI (not the real mod): a grindstone recipe.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.List;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record GrindstoneRecipe(List<ItemStack> topInputs, List<ItemStack> bottomInputs, List<ItemStack> outputs, int minXpReward, int maxXpReward, ResourceLocation uid) implements IJeiGrindstoneRecipe {
    @Override
    public List<ItemStack> getTopInputs() {
        return topInputs;
    }

    @Override
    public List<ItemStack> getBottomInputs() {
        return bottomInputs;
    }

    @Override
    public List<ItemStack> getOutputs() {
        return outputs;
    }

    @Override
    public int getMinXpReward() {
        return minXpReward;
    }

    @Override
    public int getMaxXpReward() {
        return maxXpReward;
    }

    @Override
    public ResourceLocation getUid() {
        return uid;
    }
}
