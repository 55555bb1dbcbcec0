/*
 * Loads JEI with both anvil skip switches on and a probe tool registered during the load. The tool
 * records a planks ingredient each time the anvil scan asks about its repair materials. The first
 * test checks that the anvil category is empty. The second turns the switches off, runs a fresh
 * scan over JEI's item list, and checks that repair and enchant recipes appear and that the tool
 * saw a single planks ingredient instance.
 */
package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.prinenia.LogCapture;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeCategory;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J13: the anvil switches, and one tag ingredient per tag within an anvil scan. */
class AnvilSwitchesTest {
    /** The plank ingredients a tool asked for while the anvil scan checked its repair materials. */
    private static final Set<Ingredient> SEEN = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /**
     * Captures log lines from the whole load, so the switch messages printed then can be checked.
     */
    private static LogCapture log;
    /**
     * The runtime is built once and shared by both tests.
     */
    private static IJeiRuntime runtime;

    @BeforeAll
    static void load() {
        // The properties are set before the load so its anvil scan runs with both switches on.
        System.setProperty("prinenia.skipAnvilEnchantRecipes", "true");
        System.setProperty("prinenia.skipAnvilRepairRecipes", "true");
        log = LogCapture.attach();
        // The item is registered from within the load, and its durability of 10 makes it a tool
        // the anvil scan checks.
        runtime = JeiStart.load(() -> Registry.register(BuiltInRegistries.ITEM, "prinenia_test:probe_tool",
                new Item(new Item.Properties().durability(10)) {
                    @Override
                    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
                        // SEEN compares by identity, so it grows only when this call returns a new
                        // Ingredient instance.
                        SEEN.add(Ingredient.of(ItemTags.PLANKS));
                        return false;
                    }
                }));
    }

    @Test
    void switchesOnLeaveTheAnvilEmpty() {
        // With both switches on, the anvil category holds no recipes.
        assertEquals(List.of(), runtime.getRecipeManager().getRecipes(AnvilRecipeCategory.ANVIL, FocusGroup.EMPTY, true));
        assertTrue(log.contains("prinenia: anvil scan switches are active"));
    }

    @Test
    void switchesOffGiveRepairAndBookRecipesAndOneIngredientPerTag() {
        // The switches are turned off only for the fresh scan built below.
        System.setProperty("prinenia.skipAnvilEnchantRecipes", "false");
        System.setProperty("prinenia.skipAnvilRepairRecipes", "false");
        List<ItemStack> items = List.copyOf(runtime.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK));
        // Clears what the load's own scan recorded, so only this scan is counted.
        SEEN.clear();
        List<IJeiAnvilRecipe> recipes = new AnvilRecipeMaker(items).getAnvilRecipes();

        assertTrue(recipes.stream().anyMatch(recipe -> recipe.getUid().getPath().startsWith("anvil.repair.")), recipes.toString());
        assertTrue(recipes.stream().anyMatch(recipe -> recipe.getUid().getPath().startsWith("anvil.enchant.")), recipes.toString());
        // All of the tool's checks in this scan got the same planks instance.
        assertEquals(1, SEEN.size(), "plank ingredients built during one scan");
        assertTrue(log.contains("scans reuse one dissolved tag ingredient per tag"));
        // Outside a scan, each call builds a new instance, so the single instance above comes from
        // the scan.
        assertNotSame(Ingredient.of(ItemTags.PLANKS), Ingredient.of(ItemTags.PLANKS));
    }
}
