// Stand-in for Sophisticated Core (not the real mod): the stacks a recipe viewer shows for a mod's storages.
package net.p3pp3rf1y.sophisticatedcore.compat.recipeviewers.common;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IRecipeViewerDisplayCatalog {
    List<ItemStack> getDisplayStacks();
}
