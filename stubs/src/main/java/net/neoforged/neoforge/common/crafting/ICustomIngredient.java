// Stand-in for NeoForge (not the real loader): an ingredient that lists its own stacks.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface ICustomIngredient {
    Stream<ItemStack> getItems();
}
