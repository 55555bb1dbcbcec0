// Stand-in for Minecraft (not the real game): a tool material.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface Tier {
    int getUses();

    Ingredient getRepairIngredient();
}
