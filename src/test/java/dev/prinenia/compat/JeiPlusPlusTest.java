package dev.prinenia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import com.lingmu0.JeiPlusPlusMod.client.RecipeTreeFavorites;
import com.lingmu0.JeiPlusPlusMod.client.RecipeTreeSidebarButton;

import mezz.jei.common.Internal;
import mezz.jei.common.config.IngredientGridConfig;
import mezz.jei.common.config.JeiClientConfigs;
import mezz.jei.common.input.UserInput;
import mezz.jei.gui.recipes.RecipeGuiLayouts;

import org.junit.jupiter.api.Test;

/** J25: JEI++'s bookmark columns fall back to JEI's setting, then 9; its recipe tree gets GUI presses first. */
class JeiPlusPlusTest {

    @Test
    void bookmarkColumnsFallBack() {
        RecipeTreeFavorites.onBookmarksLaidOut(0);
        // No layout yet and JEI's configs not loaded: 9 columns.
        assertEquals(2, RecipeTreeFavorites.favoriteRows(18));
        Internal.setClientConfigs(new JeiClientConfigs(new IngredientGridConfig(6)));
        assertEquals(3, RecipeTreeFavorites.favoriteRows(18));
        RecipeTreeFavorites.onBookmarksLaidOut(4);
        assertEquals(5, RecipeTreeFavorites.favoriteRows(18));
    }

    @Test
    void recipeTreeTakesPressFirst() {
        RecipeTreeSidebarButton.setArea(0, 0, 20, 20);
        RecipeGuiLayouts layouts = new RecipeGuiLayouts();
        layouts.addLayout(0, 0, 100, 100);

        // Outside the tree's button: JEI's layout takes the press.
        assertTrue(layouts.beginInput(null, new UserInput(50, 50, 0), null).isPresent());
        assertFalse(RecipeTreeSidebarButton.isTreeOpen());

        // On the button: the tree takes it and JEI's handling is skipped.
        assertEquals(Optional.empty(), layouts.beginInput(null, new UserInput(5, 5, 0), null));
        assertTrue(RecipeTreeSidebarButton.isTreeOpen());
    }
}
