/*
 * Loads JEI once and checks the grindstone category's recipes against the enchantment registry. It
 * first builds the set of all enchantment holders not tagged as curses. Then each recipe's first
 * top input must carry exactly one enchantment, at level 1, not a curse, not seen before, with a
 * uid path ending in ".1". Finally the enchantments seen must equal the expected set.
 */
package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.common.util.RegistryUtil;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeCategory;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.Test;

/** J14: the grindstone holds one level-1 disenchant recipe per enchantment that is not a curse. */
class GrindstoneTest {
    @Test
    void oneLevelOneRecipePerNonCurseEnchantment() {
        List<IJeiGrindstoneRecipe> recipes = JeiStart.load().getRecipeManager()
                .getRecipes(GrindstoneRecipeCategory.GRINDSTONE, FocusGroup.EMPTY, true);

        Set<Holder<Enchantment>> expected = new HashSet<>();
        RegistryUtil.getRegistry(Registries.ENCHANTMENT).holders()
                .filter(enchantment -> !enchantment.is(EnchantmentTags.CURSE))
                .forEach(expected::add);
        // These two guards make the comparison meaningful: there must be at least two non-curse
        // enchantments and at least one curse, so the curse filter has something to exclude.
        assertTrue(expected.size() >= 2, expected.toString());
        assertTrue(RegistryUtil.getRegistry(Registries.ENCHANTMENT).holders().anyMatch(e -> e.is(EnchantmentTags.CURSE)));

        Set<Holder<Enchantment>> seen = new HashSet<>();
        for (IJeiGrindstoneRecipe recipe : recipes) {
            // Only the first top input is read; its enchantment map pairs each holder with its
            // level.
            Set<Map.Entry<Holder<Enchantment>, Integer>> enchantments = recipe.getTopInputs().get(0).getEnchantments().entrySet();
            assertEquals(1, enchantments.size(), recipe.toString());
            Map.Entry<Holder<Enchantment>, Integer> enchantment = enchantments.iterator().next();
            assertEquals(1, enchantment.getValue(), recipe.toString());
            assertFalse(enchantment.getKey().is(EnchantmentTags.CURSE), recipe.toString());
            // Set.add returns false for a holder already present, so a second recipe for one
            // enchantment fails here with that enchantment named.
            assertTrue(seen.add(enchantment.getKey()), "second recipe for " + enchantment.getKey());
            assertTrue(recipe.getUid().getPath().endsWith(".1"), recipe.getUid().toString());
        }
        // The loop already rejects curses and repeats, so this equality adds the check that no
        // non-curse enchantment lacks a recipe.
        assertEquals(expected, seen);
    }
}
