package dev.prinenia;

import java.util.concurrent.ConcurrentHashMap;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Per-item memo for JEI's {@code IIngredientHelper#hasSubtypes(ItemStack)}.
 *
 * <p>The answer is computed once per item on a fresh {@code ItemStack} of that item and
 * cached until {@link #clear()}.
 */
public final class ItemSubtypeCache {

    private static final ConcurrentHashMap<Item, Boolean> HAS_SUBTYPES = new ConcurrentHashMap<>();

    private ItemSubtypeCache() {}

    public static void clear() {
        HAS_SUBTYPES.clear();
    }

    public static boolean hasSubtypes(IIngredientManager manager, Item item) {
        // Keyed by Item, so the answer for a fresh stack stands for every stack of that item.
        final Boolean cached = HAS_SUBTYPES.get(item);
        if (cached != null) {
            return cached;
        }

        // One throwaway stack per miss.
        final IIngredientHelper<ItemStack> helper = manager.getIngredientHelper(VanillaTypes.ITEM_STACK);
        final boolean has = helper.hasSubtypes(new ItemStack(item));

        // Concurrent misses may both compute. putIfAbsent makes every caller return the first
        // stored answer.
        final Boolean previous = HAS_SUBTYPES.putIfAbsent(item, has);
        return previous != null ? previous : has;
    }
}
