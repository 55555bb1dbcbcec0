// Stand-in for JEI (not the real mod): the crafting category; plugins may extend how its recipes are laid out.
package mezz.jei.library.plugins.vanilla.crafting;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.category.extensions.IRecipeCategoryExtension;
import mezz.jei.library.recipes.ExtendableRecipeCategoryHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

public class CraftingRecipeCategory implements IRecipeCategory<CraftingRecipe> {
    public static final RecipeType<CraftingRecipe> CRAFTING = RecipeType.create("minecraft", "crafting", CraftingRecipe.class);

    private final ExtendableRecipeCategoryHelper<CraftingRecipe, IRecipeCategoryExtension> extensions = new ExtendableRecipeCategoryHelper<>(CraftingRecipe.class);

    public ExtendableRecipeCategoryHelper<CraftingRecipe, IRecipeCategoryExtension> getExtensions() {
        return extensions;
    }

    @Override
    public RecipeType<CraftingRecipe> getRecipeType() {
        return CRAFTING;
    }

    @Override
    public Component getTitle() {
        // The title is a fixed English literal here, whereas JEI's crafting title is translated.
        return Component.literal("Crafting");
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CraftingRecipe recipe, IFocusGroup focuses) {
        IRecipeCategoryExtension extension = extensions.getOptionalRecipeExtension(recipe).orElse(null);
        if (extension != null) {
            extension.setRecipe(builder, focuses);
            return;
        }
        int slot = 0;
        for (Ingredient ingredient : recipe.getIngredients()) {
            // Inputs fill a fixed three-wide grid in list order (slot 4 lands at x 19, y 19); JEI
            // instead places a shaped recipe's ingredients by the recipe's own width and height.
            IRecipeSlotBuilder input = builder.addSlot(RecipeIngredientRole.INPUT, 1 + slot % 3 * 18, 1 + slot / 3 * 18);
            input.addIngredients(ingredient);
            slot++;
        }
        var level = Minecraft.getInstance().level;
        builder.addSlot(RecipeIngredientRole.OUTPUT, 95, 19).addItemStack(recipe.getResultItem(level == null ? null : level.registryAccess()));
    }
}
