// Stand-in for JEI (not the real mod): recipe lookups that differ between loaders.
package mezz.jei.common.platform;

import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

public interface IPlatformRecipeHelper {
    ItemStack getGrindstoneResult(GrindstoneMenu grindstoneMenu, ItemStack input, ItemStack additional);
}
