package dev.prinenia;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

/**
 * Shares one typed ingredient wrapper per plain item (no component patch,
 * count of one) while JEI is loading. Entries are weakly held and expunged
 * once their wrapper is collected.
 */
public final class TypedIngredientIntern {
    private TypedIngredientIntern() {
    }

    /**
     * Set while a wrapper is being created, so re-entrant calls from the
     * factory are not interned.
     */
    private static final ThreadLocal<Boolean> ENTERED = ThreadLocal.withInitial(() -> false);

    private static final ReferenceQueue<ITypedIngredient<ItemStack>> QUEUE = new ReferenceQueue<>();
    private static final ConcurrentHashMap<Item, Slot> PLAIN = new ConcurrentHashMap<>();
    private static volatile boolean logged;

    /** Empties the map and drains the reference queue. */
    public static void clear() {
        // Slots cleared after this point still reach the queue later. expunge() removes only exact
        // matches, so they never evict newer entries.
        PLAIN.clear();
        while (QUEUE.poll() != null) {
            // drain the queue
        }
    }

    @Nullable
    public static ITypedIngredient<ItemStack> internStack(ItemStack stack) {
        // Nothing is interned unless JEI is loading, and never for calls made from inside the
        // factory.
        if (stack == null || !JeiLoadProgress.isLoading() || ENTERED.get()) {
            return null;
        }
        // Only stacks with no component patch and a count of one are shared; any other stack
        // returns null.
        if (stack.getComponentsPatch().isEmpty() && stack.getCount() == 1) {
            return internPlain(stack.getItem(), () -> TypedItemStack.create(stack));
        }
        return null;
    }

    @Nullable
    public static ITypedIngredient<ItemStack> internItem(ItemLike itemLike) {
        if (itemLike == null || !JeiLoadProgress.isLoading() || ENTERED.get()) {
            return null;
        }
        Item item = itemLike.asItem();
        return internPlain(item, () -> TypedItemStack.create(itemLike));
    }

    @Nullable
    private static ITypedIngredient<ItemStack> internPlain(Item item, Factory factory) {
        // Slots whose wrappers were collected are purged before the lookup, so dead entries do not
        // pile up.
        expunge();
        Slot existing = PLAIN.get(item);
        if (existing != null) {
            ITypedIngredient<ItemStack> shared = existing.get();
            if (shared != null) {
                return shared;
            }
            // The two-argument remove drops only this exact slot, never a slot another thread
            // installed in the meantime.
            PLAIN.remove(item, existing);
        }
        // The factory runs outside any map lock, so two threads can each create a wrapper.
        // putIfAbsent decides which one is kept.
        ITypedIngredient<ItemStack> created = create(factory);
        Slot slot = new Slot(item, created);
        Slot raced = PLAIN.putIfAbsent(item, slot);
        if (raced != null) {
            ITypedIngredient<ItemStack> shared = raced.get();
            if (shared != null) {
                // The losing thread returns the winner's wrapper, and its own wrapper is never
                // stored.
                return shared;
            }
            /* The racing entry's wrapper was already collected; replace it. */
            PLAIN.put(item, slot);
        }
        mark();
        return created;
    }

    private static ITypedIngredient<ItemStack> create(Factory factory) {
        // The flag is reset in finally, so a factory that throws does not disable interning on
        // this thread.
        ENTERED.set(true);
        try {
            return factory.create();
        } finally {
            ENTERED.set(false);
        }
    }

    private static void mark() {
        // This runs on the first wrapper created; later calls only read the flag.
        if (!logged) {
            logged = true;
            MixinApplied.mark("collect.TypedItemStackMixin");
            LogManager.getLogger(TypedIngredientIntern.class)
                .info("prinenia: sharing identical plain items so registration does not wrap every slot");
        }
    }

    private static void expunge() {
        // Only Slot instances are enqueued here. The loop stops at the first empty poll.
        for (Object cleared = QUEUE.poll(); cleared instanceof Slot slot; cleared = QUEUE.poll()) {
            PLAIN.remove(slot.item, slot);
        }
    }

    @FunctionalInterface
    private interface Factory {
        ITypedIngredient<ItemStack> create();
    }

    /** Weakly holds the wrapper so the map does not keep it alive. */
    private static final class Slot extends WeakReference<ITypedIngredient<ItemStack>> {
        private final Item item;

        private Slot(Item item, ITypedIngredient<ItemStack> value) {
            // The slot is registered with the queue so expunge() can remove the entry once its
            // wrapper is collected.
            super(value, QUEUE);
            this.item = item;
        }
    }
}
