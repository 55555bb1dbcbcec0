package dev.prinenia;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import mezz.jei.api.ingredients.IIngredientType;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

/**
 * Recipe index keyed first by {@code IIngredientType} and then by the ingredient's uid.
 *
 * <p>Each recipe gets one int id. A key holding one recipe stores {@code id + 1} directly
 * in a primitive long map; a key holding more stores {@link #MULTI_BIT} plus an index
 * into {@link #multis}, whose {@code int[]} lists are trimmed by {@link #compact()}.
 * Lookups return recipes in registration order.
 *
 * <p>{@link #add}, {@link #get} and {@link #compact} serialize on {@code lock}.
 *
 * @param <R> recipe type
 */
public final class CompactRecipeIndex<R> {

    /** Shared by every instance, so the message is logged once. */
    private static volatile boolean logged;

    /** A real uid can be null; fastutil maps cannot store null keys. */
    private static final Object NULL_UID = new Object();

    /** {@code 0} means missing. Recipe ids are stored as {@code id + 1}. */
    private static final long MISSING = 0L;

    /** Marker bit: the remaining bits are an index into {@link #multis}. */
    private static final long MULTI_BIT = 1L << 33;

    /**
     * Guards every field below, and add, get and compact all hold it. get copies into new arrays,
     * so callers never see storage while it is changing.
     */
    private final Object lock = new Object();

    /** id -> recipe. */
    private final ArrayList<R> byId = new ArrayList<>();
    /**
     * Identity map: two recipes that are equal but distinct objects get separate ids. It is null
     * only between compact() and the next add.
     */
    @Nullable
    private IdentityHashMap<R, Integer> toId = new IdentityHashMap<>();

    // Keyed by the uid object itself, so its own hashCode and equality apply.
    private final Map<IIngredientType<?>, Object2LongOpenHashMap<Object>> open = new HashMap<>();

    /**
     * A multi-entry row stores an index into this list after MULTI_BIT. Entries are never removed,
     * so stored indices stay valid.
     */
    private final ArrayList<Multi> multis = new ArrayList<>();

    /**
     * Registers {@code recipe} under {@code (ingredientType, uid)}. A null recipe is ignored.
     */
    public void add(IIngredientType<?> ingredientType, Object uid, R recipe) {
        if (recipe == null) {
            return;
        }
        synchronized (lock) {
            // One id per recipe object across every key it is added under, so byId holds each
            // object once.
            final int id = idOf(recipe);

            final Object2LongOpenHashMap<Object> rows = rows(ingredientType);
            final Object key = key(uid);
            // Absent keys read as MISSING (0) because newMap sets that default. This is why ids
            // are stored shifted by one.
            final long current = rows.getLong(key);

            if (current == MISSING) {
                rows.put(key, (long) id + 1L);
                return;
            }
            if ((current & MULTI_BIT) == 0) {
                // This is the second recipe for the key, so the single entry becomes a Multi.
                // Example: a stored 5 means id 4, so the new Multi holds {4, id}.
                final Multi multi = new Multi((int) current - 1, id);
                // The index is taken before the add, so it equals the Multi's position afterwards.
                // Example: with 3 multis stored, the row becomes MULTI_BIT | 3.
                rows.put(key, MULTI_BIT | multis.size());
                multis.add(multi);
                return;
            }

            // The int cast drops MULTI_BIT (bit 33) and leaves the multis index.
            multis.get((int) current).add(id);
        }
    }

    /**
     * Returns the recipes registered under {@code (ingredientType, uid)}, in
     * registration order.
     *
     * <p>The result is an immutable snapshot.
     */
    public List<R> get(IIngredientType<?> ingredientType, Object uid) {
        synchronized (lock) {
            final Object2LongOpenHashMap<Object> rows = open.get(ingredientType);
            if (rows == null) {
                return List.of();
            }

            final long current = rows.getLong(key(uid));
            if (current == MISSING) {
                return List.of();
            }
            if ((current & MULTI_BIT) == 0) {
                // Undoes the shift: a stored 1 maps back to id 0.
                return freezeOne((int) current - 1);
            }

            final Multi multi = multis.get((int) current);
            // Copies into a new array, so recipes added to this key later do not show in a list
            // already returned.
            return freeze(multi.data, multi.size);
        }
    }

    /**
     * Trims the storage to its final size.
     *
     * <p>Drops {@link #toId}; it is rebuilt from {@link #byId} if a recipe is added later.
     */
    public void compact() {
        synchronized (lock) {
            byId.trimToSize();
            for (Multi multi : multis) {
                multi.trim();
            }
            multis.trimToSize();
            for (Object2LongOpenHashMap<Object> rows : open.values()) {
                rows.trim();
            }
            // The reverse map is only needed by add. Dropping it frees its memory until the next
            // add rebuilds it.
            toId = null;

            if (!logged) {
                logged = true;
                LogManager.getLogger(CompactRecipeIndex.class)
                          .info("prinenia: keeping recipe links in the ingredient maps");
            }
        }
    }

    /** Runs under {@code lock}. */
    private int idOf(R recipe) {
        IdentityHashMap<R, Integer> ids = toId;
        if (ids == null) {
            // Dropped by compact(); rebuilt from the recipe list so existing recipes keep
            // their ids.
            ids = new IdentityHashMap<>(Math.max(byId.size(), 1));
            for (int i = 0; i < byId.size(); i++) {
                ids.put(byId.get(i), i);
            }
            toId = ids;
        }

        final Integer existing = ids.get(recipe);
        if (existing != null) {
            return existing;
        }

        // Ids are dense. The next id is the current list size, so byId.get(id) finds the recipe.
        final int id = byId.size();
        byId.add(recipe);
        ids.put(recipe, id);
        return id;
    }

    /** Runs under {@code lock}. */
    private Object2LongOpenHashMap<Object> rows(IIngredientType<?> ingredientType) {
        Object2LongOpenHashMap<Object> rows = open.get(ingredientType);
        if (rows == null) {
            // Starts large; compaction trims the excess back off.
            rows = newMap(1024);
            open.put(ingredientType, rows);
        }
        return rows;
    }

    private List<R> freezeOne(int id) {
        // A one-element array that Frozen wraps without copying. Nothing else holds it.
        final Object[] recipes = {byId.get(id)};
        return new Frozen<>(recipes);
    }

    private List<R> freeze(int[] data, int count) {
        if (count == 0) {
            return List.of();
        }
        final Object[] recipes = new Object[count];
        for (int i = 0; i < count; i++) {
            recipes[i] = byId.get(data[i]);
        }
        return new Frozen<>(recipes);
    }

    private static Object2LongOpenHashMap<Object> newMap(int capacity) {
        final Object2LongOpenHashMap<Object> map = new Object2LongOpenHashMap<>(Math.max(capacity, 1));
        // Makes getLong return 0 for absent keys, the MISSING value that the add and get paths
        // test for.
        map.defaultReturnValue(MISSING);
        return map;
    }

    private static Object key(Object uid) {
        // Every null uid maps to this one sentinel, so all null-uid registrations share one row.
        return uid == null ? NULL_UID : uid;
    }

    /**
     * Immutable list view over a recipe array.
     */
    public static final class Frozen<R> extends AbstractList<R> implements RandomAccess {

        private final Object[] recipes;

        /**
         * Private, so instances come only from this class, always wrapping a freshly built array
         * that nothing else holds.
         */
        private Frozen(Object[] recipes) {
            this.recipes = recipes;
        }

        @Override
        public int size() {
            return recipes.length;
        }

        @SuppressWarnings("unchecked")
        @Override
        public R get(int index) {
            // The cast holds because the arrays are filled only from byId, whose elements are R.
            return (R) recipes[index];
        }
    }

    private static final class Multi {
        /**
         * Recipe ids of one key in registration order; the array doubles when full and is
         * trimmed by {@link #trim()}.
         */
        private int[] data;
        private int size;

        private Multi(int id, int second) {
            this.data = new int[] { id, second };
            this.size = 2;
        }

        private void add(int id) {
            if (size == data.length) {
                // Doubling goes 2 -> 4 -> 8 slots. It needs a length of at least 1, which the
                // constructor and trim() keep.
                data = Arrays.copyOf(data, data.length << 1);
            }
            data[size++] = id;
        }

        private void trim() {
            if (data.length != size) {
                // Keeps at least one slot so a later add can still double the length; 0 << 1 would
                // stay 0.
                data = Arrays.copyOf(data, Math.max(size, 1));
            }
        }
    }
}
