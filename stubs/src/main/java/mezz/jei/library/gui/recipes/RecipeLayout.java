// Stand-in for JEI (not the real mod): a recipe drawn in the recipe view; drawing prints its slots.
package mezz.jei.library.gui.recipes;

import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class RecipeLayout<R> {
    private final IRecipeCategory<R> recipeCategory;

    public RecipeLayout(IRecipeCategory<R> recipeCategory) {
        this.recipeCategory = recipeCategory;
    }

    public void drawRecipe(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(Minecraft.getInstance().font, recipeCategory.getTitle(), 0, 0, 0xFFFFFF);
    }
}
