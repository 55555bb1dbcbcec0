// Stand-in for Minecraft (not the real game): the example tool materials, repaired with an item tag.
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    WOOD(59, ItemTags.PLANKS),
    IRON(250, ItemTags.IRON_INGOTS);

    private final int uses;
    private final TagKey<Item> repairTag;

    Tiers(int uses, TagKey<Item> repairTag) {
        this.uses = uses;
        this.repairTag = repairTag;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(repairTag);
    }
}
