// Stand-in for Minecraft (not the real game): the grindstone; its result keeps only the curses of the inputs.
package net.minecraft.world.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class GrindstoneMenu extends AbstractContainerMenu {
    public GrindstoneMenu(int containerId) {
        super(containerId);
    }

    /** The result of grinding one input (the other slot empty); empty when there is nothing to remove. */
    public ItemStack computeResult(ItemStack input, ItemStack additional) {
        ItemStack item = input.isEmpty() ? additional : input;
        if (item.isEmpty() || !input.isEmpty() && !additional.isEmpty() || !item.isEnchanted()) {
            return ItemStack.EMPTY;
        }
        Map<Holder<Enchantment>, Integer> curses = new LinkedHashMap<>();
        item.getEnchantments().entrySet().stream().filter(entry -> entry.getKey().is(EnchantmentTags.CURSE))
                .forEach(entry -> curses.put(entry.getKey(), entry.getValue()));
        ItemStack result = item.copyWithCount(1);
        if (curses.isEmpty()) {
            result.remove(DataComponents.ENCHANTMENTS);
        } else {
            result.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(curses));
        }
        return result;
    }
}
