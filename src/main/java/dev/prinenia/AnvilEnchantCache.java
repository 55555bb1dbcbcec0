package dev.prinenia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.apache.logging.log4j.LogManager;

/// Shares tag ingredients across one anvil or grindstone recipe scan, so the
/// same tag is not turned into a new ingredient for each enchantment.
public final class AnvilEnchantCache {

    /// Generation counter that [#clear] advances instead of touching threads
    /// that are running recipe scans right now.
    private static final AtomicInteger EPOCH = new AtomicInteger();

    /**
     * Each thread owns its Scan, so the plain maps need no locking. Because clear cannot reach
     * other threads' maps, it bumps EPOCH instead.
     */
    private static final ThreadLocal<Scan> LOCAL = ThreadLocal.withInitial(Scan::new);

    private static volatile boolean marked;

    private AnvilEnchantCache() {
    }

    /// Opens a scan on this thread. Pair every call with [#exit] in a
    /// `finally` block.
    public static void enter() {
        Scan scan = LOCAL.get();
        // Sync runs before the depth change, so a scan opened after a clear starts from depth 0
        // with empty maps.
        scan.sync();
        scan.depth++;
        if (scan.depth == 1) {
            mark();
        }
    }

    /// Closes one scan on this thread and forgets everything once the last
    /// open scan ends.
    public static void exit() {
        Scan scan = LOCAL.get();
        scan.sync();
        // An unpaired exit leaves depth at 0 instead of going negative.
        if (scan.depth > 0) {
            scan.depth--;
        }
        // Nested exits keep the saved ingredients; only the outermost one drops them.
        if (scan.depth == 0) {
            scan.wipe();
        }
    }

    /// Whether this thread is scanning anvil recipes right now.
    public static boolean active() {
        Scan scan = LOCAL.get();
        scan.sync();
        return scan.depth > 0;
    }

    /// Returns the previously built ingredient from this scan, or `null` when
    /// there is none or no scan is open.
    public static Ingredient tagIngredient(TagKey<Item> tag) {
        Scan scan = live();
        return scan == null || tag == null ? null : scan.byTag.get(tag);
    }

    /// Saves the ingredient from this scan so the next enchantment reuses it.
    ///
    /// The saved ingredient also remembers its item list, which costs one
    /// listing at save time.
    /// A listing that throws stores nothing and propagates the error.
    public static void keepTagIngredient(TagKey<Item> tag, Ingredient ingredient) {
        Scan scan = live();
        // The first ingredient saved for a tag wins, which keeps tagItems keyed by the same
        // instance that byTag hands out.
        if (scan == null || tag == null || ingredient == null || scan.byTag.containsKey(tag)) {
            return;
        }
        // The mapping is stored before listing so that a nested save for the same tag during
        // getItems returns early at the containsKey check. On failure, the two-argument remove
        // drops the mapping only if it still points at this ingredient.
        scan.byTag.put(tag, ingredient);
        Set<Item> items = new HashSet<>();
        try {
            for (ItemStack stack : ingredient.getItems()) {
                if (stack != null && !stack.isEmpty()) {
                    items.add(stack.getItem());
                }
            }
        } catch (RuntimeException e) {
            scan.byTag.remove(tag, ingredient);
            throw e;
        }
        // A tag that lists no items still gets an entry, so tagContains answers false for it
        // rather than null.
        scan.tagItems.put(ingredient, items.isEmpty() ? Set.of() : Set.copyOf(items));
    }

    /// Answers item membership without listing the ingredient, or returns
    /// `null` when this ingredient was not saved by this scan.
    public static Boolean tagContains(Ingredient ingredient, Item item) {
        Scan scan = live();
        if (scan == null || ingredient == null || item == null) {
            return null;
        }
        Set<Item> items = scan.tagItems.get(ingredient);
        // null means "not known here" and the caller must list the ingredient itself. Lookup is by
        // identity, so an equal but distinct Ingredient also gets null.
        return items == null ? null : items.contains(item);
    }

    /// Forgets every ingredient saved so far and orphans scans still running
    /// on other threads.
    public static void clear() {
        EPOCH.incrementAndGet();
    }

    /// The open scan on this thread after syncing its epoch, or `null`.
    private static Scan live() {
        Scan scan = LOCAL.get();
        scan.sync();
        return scan.depth > 0 ? scan : null;
    }

    /// Logs the first use of this feature, once.
    private static void mark() {
        if (marked) {
            return;
        }
        marked = true;
        LogManager.getLogger(AnvilEnchantCache.class)
                .info("prinenia: reusing tag ingredients during anvil and grindstone recipes");
    }

    /// One thread's saved ingredients and how deeply its scans are nested.
    private static final class Scan {

        /// How many open scans this thread has.
        private int depth;

        /// The generation this thread last saw.
        private int epoch;

        /// Tag to the first ingredient saved for the tag.
        /// Later lookups for the same tag reuse this one.
        private final HashMap<TagKey<Item>, Ingredient> byTag = new HashMap<>();

        /// The concrete items each saved ingredient matches, listed once.
        private final IdentityHashMap<Ingredient, Set<Item>> tagItems = new IdentityHashMap<>();

        /// Drops everything this scan saved.
        private void wipe() {
            byTag.clear();
            tagItems.clear();
        }

        /// Forgets the previous generation's contents the first time this
        /// thread reads after a [AnvilEnchantCache#clear].
        private void sync() {
            int current = EPOCH.get();
            if (epoch != current) {
                epoch = current;
                // Depth drops to 0 with the old contents, so an exit paired with an enter from
                // before the clear is absorbed by the depth guard in exit.
                depth = 0;
                wipe();
            }
        }
    }
}
