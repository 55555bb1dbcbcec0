// Stand-in for Sophisticated Storage In Motion (not the real mod): display stacks of the storages whose tier can be upgraded on a cart.
package net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MovingStorageTierUpgradeRecipesMaker {
    private MovingStorageTierUpgradeRecipesMaker() {
    }

    public static List<ItemStack> getRecipes(List<Item> storages) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item storage : storages) {
            addTintVariants(stacks, storage);
        }
        return stacks;
    }

    /** The storage as it is, then once in each dye tint. */
    private static void addTintVariants(List<ItemStack> stacks, Item storage) {
        stacks.add(new ItemStack(storage));
        for (DyeColor color : DyeColor.values()) {
            ItemStack tinted = new ItemStack(storage);
            tinted.set(DataComponents.BASE_COLOR, color);
            stacks.add(tinted);
        }
    }
}
