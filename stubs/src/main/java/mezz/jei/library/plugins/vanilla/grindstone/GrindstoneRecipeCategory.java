// Stand-in for JEI (not the real mod): the grindstone category.
package mezz.jei.library.plugins.vanilla.grindstone;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;

import net.minecraft.network.chat.Component;

public class GrindstoneRecipeCategory implements IRecipeCategory<IJeiGrindstoneRecipe> {
    public static final RecipeType<IJeiGrindstoneRecipe> GRINDSTONE = RecipeType.create("minecraft", "grindstone", IJeiGrindstoneRecipe.class);

    @Override
    public RecipeType<IJeiGrindstoneRecipe> getRecipeType() {
        return GRINDSTONE;
    }

    @Override
    public Component getTitle() {
        // The title is a fixed English literal here, whereas JEI uses the grindstone block's
        // translated name.
        return Component.literal("Grindstone");
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, IJeiGrindstoneRecipe recipe, IFocusGroup focuses) {
        recipe.getTopInputs().forEach(builder.addSlot(RecipeIngredientRole.INPUT, 1, 1)::addItemStack);
        recipe.getBottomInputs().forEach(builder.addSlot(RecipeIngredientRole.INPUT, 1, 20)::addItemStack);
        recipe.getOutputs().forEach(builder.addSlot(RecipeIngredientRole.OUTPUT, 60, 10)::addItemStack);
    }
}
