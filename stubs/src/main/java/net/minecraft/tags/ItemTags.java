// Stand-in for Minecraft (not the real game): item tags used by the example content.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> PLANKS = create("planks");
    public static final TagKey<Item> IRON_INGOTS = create("iron_ingots");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = create("enchantable/durability");
    public static final TagKey<Item> MINING_ENCHANTABLE = create("enchantable/mining");

    private ItemTags() {
    }

    private static TagKey<Item> create(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(path));
    }
}
