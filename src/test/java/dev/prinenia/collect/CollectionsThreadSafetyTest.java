/*
 * Each test works one JEI collection from eight threads that a latch releases together, 300 steps
 * per thread. It then compares the final size with what every thread did. inParallel rethrows the
 * first failure from any worker, so a lost update shows up in the totals and an exception from a
 * concurrent change fails the test. The mods are loaded once for the class, and manager() builds a
 * fresh ingredient manager per test that holds one starting string ingredient.
 */
package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.category.extensions.IRecipeCategoryExtension;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.common.collect.ListMultiMap;
import mezz.jei.common.ingredients.TypedIngredient;
import mezz.jei.library.ingredients.IngredientBlacklistInternal;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.ingredients.IngredientSet;
import mezz.jei.library.ingredients.IngredientVisibility;
import mezz.jei.library.ingredients.subtypes.SubtypeInterpreters;
import mezz.jei.library.load.registration.IngredientManagerBuilder;
import mezz.jei.library.recipes.ExtendableRecipeCategoryHelper;
import mezz.jei.library.recipes.collect.IngredientUidIndex;
import mezz.jei.library.recipes.collect.RecipeTypeData;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J17: JEI's collections, patched by mixin/collect, under parallel adds, removes and reads lose nothing and throw nothing. */
class CollectionsThreadSafetyTest {
    /**
     * With 300 steps per thread, a full run makes 8 × 300 = 2400 operations, the base for most
     * expected counts.
     */
    private static final int THREADS = 8;
    private static final int PER_THREAD = 300;
    /**
     * An ingredient type for plain strings, so test ingredients need no game objects.
     */
    private static final IIngredientType<String> TEXT = () -> String.class;
    private static final IIngredientHelper<String> HELPER = new IIngredientHelper<>() {
        @Override
        public IIngredientType<String> getIngredientType() {
            return TEXT;
        }

        @Override
        public String getDisplayName(String ingredient) {
            return ingredient;
        }

        @Override
        public Object getUid(String ingredient, UidContext context) {
            // The string is its own uid, so distinct names are distinct ingredients and equal
            // names collide.
            return ingredient;
        }

        @Override
        public ResourceLocation getResourceLocation(String ingredient) {
            // The name becomes the path, and names such as "t3_12" use only characters valid in
            // one.
            return ResourceLocation.fromNamespaceAndPath("prinenia_test", ingredient);
        }

        @Override
        public String getErrorInfo(String ingredient) {
            return ingredient;
        }
    };

    @BeforeAll
    static void loadGame() {
        Main.loadMods();
    }

    /** Runs task(thread) on THREADS threads started together; rethrows the first failure. */
    private static void inParallel(IntConsumer task) throws Exception {
        // There is one pool thread per task, so every task can wait at the latch at the same time
        // without one blocking another's start.
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        CountDownLatch start = new CountDownLatch(1);
        List<Future<?>> futures = new ArrayList<>();
        for (int t = 0; t < THREADS; t++) {
            // A final copy of the loop index for the lambda to capture.
            int thread = t;
            futures.add(pool.submit(() -> {
                // Every task blocks here until all have been submitted, which makes the work
                // overlap as much as possible.
                start.await();
                task.accept(thread);
                return null;
            }));
        }
        start.countDown();
        try {
            for (Future<?> future : futures) {
                // Futures are awaited in submission order, and a task that failed surfaces here as
                // an ExecutionException.
                future.get();
            }
        } finally {
            // In finally, so the pool is shut down even when a task failed.
            pool.shutdown();
        }
    }

    private static String name(int thread, int i) {
        // Example: thread 2 at step 15 gives "t2_15", which is unique across all threads.
        return "t" + thread + "_" + i;
    }

    private static IngredientManager manager() {
        IngredientManagerBuilder builder = new IngredientManagerBuilder(new SubtypeInterpreters());
        // "seed" is the single ingredient present before any thread runs, counted as the 1 in the
        // final size check.
        builder.register(TEXT, List.of("seed"), HELPER, (ingredient, flag) -> List.of(Component.literal(ingredient)));
        return builder.build();
    }

    @Test
    void ingredientSet() throws Exception {
        IngredientSet<String> set = new IngredientSet<>(HELPER, UidContext.Ingredient);
        inParallel(t -> {
            for (int i = 0; i < PER_THREAD; i++) {
                set.add(name(t, i));
                // Each thread checks its own add right away, while the others keep writing.
                assertTrue(set.contains(name(t, i)));
                // Iterates over the set while other threads add and remove, which must not throw.
                set.forEach(String::length);
            }
            // Removes the even steps, 150 per thread, and every removal must find its entry.
            for (int i = 0; i < PER_THREAD; i += 2) {
                assertTrue(set.remove(name(t, i)));
            }
        });
        // 8 × 300 / 2 = 1200 odd-step names remain.
        assertEquals(THREADS * PER_THREAD / 2, set.size());
    }

    @Test
    void ingredientManagerRuntimeChangesAndListeners() throws Exception {
        IngredientManager manager = manager();
        AtomicInteger heard = new AtomicInteger();
        inParallel(t -> {
            // 300 / 10 = 30 rounds per thread.
            for (int i = 0; i < PER_THREAD / 10; i++) {
                // Listeners are registered while other threads are adding ingredients.
                manager.registerIngredientListener(new IIngredientManager.IIngredientListener() {
                    @Override
                    public <V> void onIngredientsAdded(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
                        heard.incrementAndGet();
                    }

                    @Override
                    public <V> void onIngredientsRemoved(IIngredientHelper<V> helper, Collection<ITypedIngredient<V>> ingredients) {
                    }
                });
                // Each round adds two names and then removes one. Example: thread 0 round 5 adds
                // t0_5 and t0_1005, then removes t0_1005, which leaves t0_5.
                manager.addIngredientsAtRuntime(TEXT, List.of(name(t, i), name(t, i + 1000)));
                manager.removeIngredientsAtRuntime(TEXT, List.of(name(t, i + 1000)));
            }
        });
        Collection<String> all = manager.getAllIngredients(TEXT);
        // 1 seed + 8 × 30 = 241 ingredients.
        assertEquals(1 + THREADS * PER_THREAD / 10, all.size());
        // Only a nonzero count is asked for, since a listener registered partway through misses
        // earlier adds.
        assertTrue(heard.get() > 0);
    }

    @Test
    void visibilityAndBlacklist() throws Exception {
        IngredientManager manager = manager();
        IngredientBlacklistInternal blacklist = new IngredientBlacklistInternal(manager);
        // The blacklist is registered to hear ingredient changes from the manager.
        manager.registerIngredientListener(blacklist);
        IngredientVisibility visibility = new IngredientVisibility(blacklist, manager);
        AtomicInteger hidden = new AtomicInteger();
        // This counter is registered before the threads start, so it can hear every change they
        // make.
        IIngredientVisibility.IListener counter = new IIngredientVisibility.IListener() {
            @Override
            public <V> void onIngredientsVisibilityChanged(Collection<ITypedIngredient<V>> ingredients, Collection<UidContext> contexts, boolean visible) {
                hidden.addAndGet(ingredients.size());
            }
        };
        visibility.registerListener(counter);
        inParallel(t -> {
            for (int i = 0; i < PER_THREAD; i++) {
                // Wraps each unique name as a typed ingredient.
                ITypedIngredient<String> typed = TypedIngredient.createAndFilterInvalid(HELPER, TEXT, name(t, i), false);
                // Adds a listener on every step while other threads trigger notifications to the
                // listener list.
                visibility.registerListener(new IIngredientVisibility.IListener() {
                    @Override
                    public <V> void onIngredientsVisibilityChanged(Collection<ITypedIngredient<V>> ingredients, Collection<UidContext> contexts, boolean visible) {
                    }
                });
                // Hides one ingredient per call through the blacklist's visibility callback.
                blacklist.onIngredientsVisibilityChanged(List.of(typed), Set.of(UidContext.Ingredient), false);
                // The change must be visible to the same thread right away.
                assertFalse(visibility.isIngredientVisible(typed));
            }
        });
        // Each of the 2400 calls carried one ingredient, so the counter must reach 2400.
        assertEquals(THREADS * PER_THREAD, hidden.get());
    }

    @Test
    void listMultiMap() throws Exception {
        ListMultiMap<Integer, String> map = new ListMultiMap<>();
        inParallel(t -> {
            for (int i = 0; i < PER_THREAD; i++) {
                // Four keys, 0 to 3, so each thread puts 75 values under each key.
                map.put(i % 4, name(t, i));
                // Reads a key's list while other threads append to it.
                map.get(i % 4).forEach(String::length);
                if (i % 50 == 0) {
                    // Takes a snapshot at steps 0, 50, … 250, six times per thread, during the
                    // writes.
                    map.toImmutable();
                }
            }
        });
        // The final snapshot must hold all 2400 values put across the four keys.
        assertEquals(THREADS * PER_THREAD, map.toImmutable().size());
    }

    @Test
    void recipeTypeData() throws Exception {
        RecipeType<String> type = RecipeType.create("prinenia_test", "text", String.class);
        // A minimal category whose layout does nothing, which is enough for the collections inside
        // RecipeTypeData.
        RecipeTypeData<String> data = new RecipeTypeData<>(new IRecipeCategory<>() {
            @Override
            public RecipeType<String> getRecipeType() {
                return type;
            }

            @Override
            public Component getTitle() {
                return Component.literal("text");
            }

            @Override
            public void setRecipe(IRecipeLayoutBuilder builder, String recipe, IFocusGroup focuses) {
            }
        });
        inParallel(t -> {
            for (int i = 0; i < PER_THREAD; i++) {
                // Adds one recipe per step and iterates over all recipes while others add.
                data.addRecipes(List.of(name(t, i)));
                data.getRecipes().forEach(String::length);
                // Stores an empty list of focus links, which must be readable as non-null right
                // away.
                data.addFocusLinks(name(t, i), List.of());
                assertNotNull(data.getFocusLinks(name(t, i)));
                // Writes straight into the hidden-recipe collection from every thread.
                data.getHiddenRecipes().add(name(t, i));
            }
        });
        // Names are all distinct, so 2400 recipes and 2400 hidden entries are expected.
        assertEquals(THREADS * PER_THREAD, data.getRecipes().size());
        assertEquals(THREADS * PER_THREAD, data.getHiddenRecipes().size());
    }

    @Test
    void ingredientUidIndex() throws Exception {
        IngredientUidIndex index = new IngredientUidIndex();
        inParallel(t -> {
            // Each thread uses its own recipe type.
            RecipeType<String> type = RecipeType.create("prinenia_test", "type" + t, String.class);
            for (int i = 0; i < PER_THREAD; i++) {
                // There are ten uids, "uid0" to "uid9", and each thread adds its type 30 times
                // under each one.
                index.computeExactIfAbsent(TEXT, "uid" + i % 10, ArrayList::new).add(type);
                index.get(TEXT, "uid" + i % 10).all();
            }
        });
        for (int i = 0; i < 10; i++) {
            // 8 × 300 / 10 = 240 entries per uid, so the exact list keeps repeated additions of
            // the same type.
            assertEquals(THREADS * PER_THREAD / 10, index.get(TEXT, "uid" + i).exact().size());
        }
    }

    @Test
    void categoryExtensions() throws Exception {
        ExtendableRecipeCategoryHelper<Object, IRecipeCategoryExtension> helper = new ExtendableRecipeCategoryHelper<>(Object.class);
        IRecipeCategoryExtension forText = (builder, focuses) -> { };
        IRecipeCategoryExtension forNumber = (builder, focuses) -> { };
        inParallel(t -> {
            // Every thread registers the same two factories at once.
            helper.addRecipeExtensionFactory(String.class, null, text -> forText);
            helper.addRecipeExtensionFactory(Integer.class, null, number -> forNumber);
            for (int i = 0; i < PER_THREAD; i++) {
                // A String input must resolve to the text extension.
                assertSame(forText, helper.getOptionalRecipeExtension(name(t, i)).orElseThrow());
                // Integers from t × 300 + i are distinct across threads and must resolve to the
                // number extension.
                assertSame(forNumber, helper.getOptionalRecipeExtension(t * PER_THREAD + i).orElseThrow());
                // A plain Object matches neither factory, so no extension is returned.
                assertEquals(Optional.empty(), helper.getOptionalRecipeExtension(new Object()));
            }
        });
    }

    @Test
    void ingredientItems() throws Exception {
        // A single planks ingredient is shared by all threads.
        Ingredient planks = Ingredient.of(ItemTags.PLANKS);
        ItemStack[][] seen = new ItemStack[THREADS][];
        // Every thread asks the shared ingredient for its items at the same time.
        inParallel(t -> seen[t] = planks.getItems());
        assertTrue(seen[0].length > 0);
        for (ItemStack[] items : seen) {
            // Every thread must get the very same array instance.
            assertSame(seen[0], items);
        }
    }
}
