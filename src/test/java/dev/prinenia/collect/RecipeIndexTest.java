/*
 * Loads JEI once with a log capture and checks the ingredient index in two ways. Through the
 * public recipe manager, it compares the number of crafting recipes that use or make a stick with
 * the server's own recipes. Through reflection into RecipeManagerInternal's per-role recipe maps,
 * the input lookup for sticks must return a CompactRecipeIndex.Frozen. The two collect mixins must
 * be applied, and the log must report that recipe links are kept in the ingredient maps.
 */
package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.prinenia.CompactRecipeIndex;
import dev.prinenia.LogCapture;
import dev.prinenia.MixinApplied;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;
import mezz.jei.library.focus.Focus;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.plugins.vanilla.crafting.CraftingRecipeCategory;
import mezz.jei.library.recipes.RecipeManager;
import mezz.jei.library.recipes.RecipeManagerInternal;
import mezz.jei.library.recipes.collect.RecipeMap;

import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J15: recipes are found by ingredient and role through the compact index, plain items keyed by item while loading. */
class RecipeIndexTest {
    private static LogCapture log;
    private static IRecipeManager recipes;

    @BeforeAll
    static void load() {
        log = LogCapture.attach();
        recipes = JeiStart.load().getRecipeManager();
    }

    private static List<Recipe<?>> serverRecipesWith(java.util.function.Predicate<Recipe<?>> filter) {
        // Unwraps each server recipe holder to its recipe and keeps those the filter accepts;
        // these form the expected side of the comparisons.
        return Main.serverRecipes().stream().<Recipe<?>>map(holder -> holder.value()).filter(filter).toList();
    }

    @Test
    void recipesAreFoundByIngredientAndRole() {
        ItemStack stick = new ItemStack(Items.STICK);
        List<CraftingRecipe> usingSticks = recipes.getRecipes(CraftingRecipeCategory.CRAFTING,
                FocusGroup.of(new Focus<>(RecipeIngredientRole.INPUT, TypedItemStack.create(stick))), false);
        // A recipe counts as using sticks when any of its ingredients accepts a stick stack. Only
        // sizes are compared, and at least two are required so the check is not trivial.
        List<Recipe<?>> expected = serverRecipesWith(recipe -> recipe.getIngredients().stream().anyMatch(ingredient -> ingredient.test(stick)));
        assertTrue(expected.size() >= 2, expected.toString());
        assertEquals(expected.size(), usingSticks.size(), usingSticks.toString());

        List<CraftingRecipe> makingSticks = recipes.getRecipes(CraftingRecipeCategory.CRAFTING,
                FocusGroup.of(new Focus<>(RecipeIngredientRole.OUTPUT, TypedItemStack.create(stick))), false);
        // Exactly one crafting recipe outputs a stick, and its result must be a stick.
        assertEquals(1, makingSticks.size(), makingSticks.toString());
        assertTrue(makingSticks.get(0).getResultItem(null).is(Items.STICK));

        assertTrue(recipes.getRecipeTypes(RecipeIngredientRole.INPUT, TypedItemStack.create(stick)).contains(CraftingRecipeCategory.CRAFTING));
    }

    @Test
    void indexIsCompactAndFrozenAndPlainItemsWereKeyedByItem() throws ReflectiveOperationException {
        RecipeManagerInternal internal = ((RecipeManager) recipes).getInternal();
        Field field = RecipeManagerInternal.class.getDeclaredField("recipeMaps");
        field.setAccessible(true);
        // The recipeMaps field is private and raw-cast to its map type; its INPUT entry is the
        // index searched by ingredient.
        RecipeMap inputs = ((Map<RecipeIngredientRole, RecipeMap>) field.get(internal)).get(RecipeIngredientRole.INPUT);
        ITypedIngredient<ItemStack> stick = TypedItemStack.create(new ItemStack(Items.STICK));
        // The lookup for sticks in crafting must return the frozen compact index type, not JEI's
        // own collection.
        assertInstanceOf(CompactRecipeIndex.Frozen.class, inputs.getRecipes(CraftingRecipeCategory.CRAFTING, stick));

        assertTrue(MixinApplied.isApplied("collect.IngredientToRecipesMapMixin"));
        // On failure, the message lists the mixins that were applied.
        assertTrue(MixinApplied.isApplied("collect.RecipeMapMixin"), MixinApplied.applied().toString());
        assertTrue(log.contains("prinenia: keeping recipe links in the ingredient maps"));
    }
}
