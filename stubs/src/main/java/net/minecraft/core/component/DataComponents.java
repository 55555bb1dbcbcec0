// Stand-in for Minecraft (not the real game): the item data kinds the example content uses.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");
    public static final DataComponentType<DyeColor> BASE_COLOR = register("base_color");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // These carry no codec; Minecraft's are built with codecs for saving and sync.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().build());
    }
}
