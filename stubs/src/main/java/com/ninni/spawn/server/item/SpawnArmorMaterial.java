// Stand-in for Spawn (not the real mod): one of its armor materials.
package com.ninni.spawn.server.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public class SpawnArmorMaterial {
    private final String name;
    private TagKey<Item> repairedBy;

    public SpawnArmorMaterial(String name, TagKey<Item> repairedBy) {
        this.name = name;
        this.repairedBy = repairedBy;
    }

    public String getName() {
        return name;
    }

    public Ingredient getRepairIngredient() {
        return Ingredient.of(repairedBy);
    }
}
