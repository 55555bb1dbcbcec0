/*
 * Sets the prinenia system properties that skip a category, skip a serializer, deduplicate, drop
 * empty recipes and defer focus links. It then loads JEI once with RegistrationTestPlugin enabled
 * and a log capture attached. Each test reads the shared recipe manager and log from that single
 * load. The hide test changes the shared manager and restores it before returning, so tests that
 * run after it see the same two FILTERED recipes.
 */
package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.prinenia.LogCapture;

import java.lang.reflect.Field;
import java.util.List;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.plugins.vanilla.crafting.CraftingRecipeCategory;
import mezz.jei.library.recipes.RecipeManager;
import mezz.jei.library.recipes.RecipeManagerInternal;
import mezz.jei.library.recipes.collect.RecipeTypeData;
import mezz.jei.library.recipes.collect.RecipeTypeDataMap;

import net.minecraft.client.main.Main;
import net.minecraft.world.item.crafting.ShapedRecipe;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J12: the registration filters of RecipeManagerInternalMixin, set by their -D switches, on one JEI load. */
class RecipeFiltersTest {
    private static LogCapture log;
    private static IRecipeManager recipes;

    @BeforeAll
    static void load() {
        // All switches are set before JeiStart.load, the only load in this class, so it runs with
        // them in effect.
        System.setProperty("prinenia.skippedCategories", "prinenia_test:skipped");
        // Skipping the shapeless serializer leaves only shaped crafting recipes, which
        // skippedSerializerDropsShapelessRecipes checks.
        System.setProperty("prinenia.skippedRecipeSerializers", "minecraft:crafting_shapeless");
        System.setProperty("prinenia.dedupRecipeSerializers", "prinenia_test:filtered");
        System.setProperty("prinenia.filterEmptyRecipes", "true");
        System.setProperty("prinenia.deferFocusLinks", "true");
        RegistrationTestPlugin.enabled = true;
        log = LogCapture.attach();
        recipes = JeiStart.load().getRecipeManager();
    }

    @Test
    void skippedCategoryHoldsNoRecipes() {
        assertEquals(List.of(), recipes.getRecipes(RegistrationTestPlugin.SKIPPED, FocusGroup.EMPTY, true));
        // The plugin adds STICKS and TABLE to SKIPPED, hence the count of 2 in the expected log
        // line.
        assertTrue(log.contains("category prinenia_test:skipped is in skippedCategories, 2 recipe(s) are not registered"));
    }

    @Test
    void skippedSerializerDropsShapelessRecipes() {
        // Counts shaped recipes among the server's recipes. The next assertion requires at least
        // one non-shaped recipe, so the skip has something to drop, and the crafting category must
        // hold exactly the shaped count.
        long shaped = Main.serverRecipes().stream().filter(holder -> holder.value() instanceof ShapedRecipe).count();
        assertTrue(shaped < Main.serverRecipes().size());
        assertEquals(shaped, recipes.getRecipes(CraftingRecipeCategory.CRAFTING, FocusGroup.EMPTY, true).size());
        assertTrue(recipes.getRecipes(CraftingRecipeCategory.CRAFTING, FocusGroup.EMPTY, true).stream()
                .allMatch(recipe -> recipe instanceof ShapedRecipe));
    }

    @Test
    void duplicatesCollapseAndEmptyRowsAreDropped() {
        // FILTERED receives STICKS, MORE_STICKS, TABLE and NOTHING. MORE_STICKS is the one recipe
        // collapsed as redundant, and NOTHING, with empty input and output, is the one with no
        // ingredients. The two left keep their registration order.
        assertEquals(List.of(RegistrationTestPlugin.STICKS, RegistrationTestPlugin.TABLE),
                recipes.getRecipes(RegistrationTestPlugin.FILTERED, FocusGroup.EMPTY, true));
        assertTrue(log.contains("1 redundant recipe(s) from prinenia_test:filtered collapsed"));
        assertTrue(log.contains("1 recipe(s) in prinenia_test:filtered had no ingredients in any role"));
    }

    @Test
    void focusLinksAreBuiltOnTheFirstQuery() throws ReflectiveOperationException {
        // The private recipeTypeDataMap is read by reflection, so the stored focus links can be
        // inspected without the query that would build them.
        RecipeManagerInternal internal = ((RecipeManager) recipes).getInternal();
        Field field = RecipeManagerInternal.class.getDeclaredField("recipeTypeDataMap");
        field.setAccessible(true);
        RecipeTypeData<RegistrationTestPlugin.TestRecipe> data =
                ((RecipeTypeDataMap) field.get(internal)).get(RegistrationTestPlugin.FILTERED);
        // Null before any query shows the links are deferred; after getRecipeFocusLinks returns
        // two entries for TABLE, the same data holds them.
        assertNull(data.getFocusLinks(RegistrationTestPlugin.TABLE));
        assertEquals(2, internal.getRecipeFocusLinks(RegistrationTestPlugin.FILTERED, RegistrationTestPlugin.TABLE).size());
        assertNotNull(data.getFocusLinks(RegistrationTestPlugin.TABLE));
    }

    @Test
    void hiddenRecipesAndCategoriesLeaveAndComeBack() {
        recipes.hideRecipes(RegistrationTestPlugin.FILTERED, List.of(RegistrationTestPlugin.STICKS));
        // With includeHidden false, hidden STICKS is absent and only TABLE remains; unhiding
        // restores both.
        assertEquals(List.of(RegistrationTestPlugin.TABLE), recipes.getRecipes(RegistrationTestPlugin.FILTERED, FocusGroup.EMPTY, false));
        recipes.unhideRecipes(RegistrationTestPlugin.FILTERED, List.of(RegistrationTestPlugin.STICKS));
        assertEquals(2, recipes.getRecipes(RegistrationTestPlugin.FILTERED, FocusGroup.EMPTY, false).size());

        assertTrue(hasCategory());
        recipes.hideRecipeCategory(RegistrationTestPlugin.FILTERED);
        assertFalse(hasCategory());
        recipes.unhideRecipeCategory(RegistrationTestPlugin.FILTERED);
        assertTrue(hasCategory());
    }

    private static boolean hasCategory() {
        // Uses includeHidden false, so a hidden category is missing from this list.
        return recipes.getRecipeCategories(FocusGroup.EMPTY, false).stream()
                .anyMatch(category -> category.getRecipeType().equals(RegistrationTestPlugin.FILTERED));
    }
}
