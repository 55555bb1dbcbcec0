// Stand-in for Minecraft (not the real game): an enchantment, its levels and the item tag it applies to.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Enchantment {
    private final Component description;
    private final TagKey<Item> supportedItems;
    private final int maxLevel;

    public Enchantment(Component description, TagKey<Item> supportedItems, int maxLevel) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.maxLevel = maxLevel;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public Iterable<Holder<Item>> getSupportedItems() {
        return BuiltInRegistries.ITEM.getTagOrEmpty(supportedItems);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }

    public boolean canEnchant(ItemStack stack) {
        return isSupportedItem(stack);
    }

    @Override
    public String toString() {
        return "Enchantment{" + description.getString() + "}";
    }
}
