package dev.prinenia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shrinks the item list scanned for the arcane anvil to one stack per item.
 *
 * <p>{@link #representative} takes JEI's item stacks and keeps, for each {@code Item}, the first
 * non-empty stack carrying it, keyed on item identity. Anything other than an ingredient manager is
 * treated as a collection and filtered down to its item stacks.
 */
public final class IssItemScan {
    private static final Logger LOGGER = LogManager.getLogger(IssItemScan.class);
    private static volatile boolean marked;

    private IssItemScan() {
    }

    public static Collection<ItemStack> representative(Object ingredientManager) {
        if (ingredientManager instanceof IIngredientManager manager) {
            Collection<ItemStack> all;
            try {
                all = manager.getAllItemStacks();
            } catch (RuntimeException e) {
                LOGGER.warn("prinenia: arcane anvil fell back to the full item list", e);
                return new ArrayList<>();
            }

            // Items are compared by reference, so stacks of one Item share a key whatever their
            // count or tag.
            Map<Item, ItemStack> byItem = new IdentityHashMap<>();
            for (ItemStack stack : all) {
                if (stack != null && !stack.isEmpty()) {
                    Item item = stack.getItem();
                    // The first non-empty stack in JEI's order wins for each item.
                    byItem.putIfAbsent(item, stack);
                }
            }

            // The check and the set are not atomic, so concurrent first calls may each log; mark
            // only adds to a set, so repeats do not change it.
            if (!marked) {
                marked = true;
                MixinApplied.mark("compat.IssItemScan");
                LOGGER.info("prinenia: arcane anvil classifies {} item(s) instead of {} stack(s)",
                        byItem.size(), all.size());
            }
            // Each call returns a new list the caller may modify.
            return new ArrayList<>(byItem.values());
        }
        if (ingredientManager instanceof Collection<?> collection) {
            return asStacks(collection);
        }
        // Any other argument, including null, yields an empty list.
        return new ArrayList<>();
    }

    private static Collection<ItemStack> asStacks(Collection<?> collection) {
        ArrayList<ItemStack> stacks = new ArrayList<>(collection.size());
        for (Object element : collection) {
            if (element instanceof ItemStack stack) {
                stacks.add(stack);
            }
        }
        return stacks;
    }
}
