// Stand-in for JEI (not the real mod): the anvil category.
package mezz.jei.library.plugins.vanilla.anvil;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class AnvilRecipeCategory implements IRecipeCategory<IJeiAnvilRecipe> {
    public static final RecipeType<IJeiAnvilRecipe> ANVIL = RecipeType.create("minecraft", "anvil", IJeiAnvilRecipe.class);

    @Override
    public RecipeType<IJeiAnvilRecipe> getRecipeType() {
        return ANVIL;
    }

    @Override
    public Component getTitle() {
        // The title is a fixed English literal here, whereas JEI uses the anvil block's translated
        // name.
        return Component.literal("Anvil");
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, IJeiAnvilRecipe recipe, IFocusGroup focuses) {
        recipe.getLeftInputs().forEach(builder.addSlot(RecipeIngredientRole.INPUT, 1, 1)::addItemStack);
        recipe.getRightInputs().forEach(builder.addSlot(RecipeIngredientRole.INPUT, 50, 1)::addItemStack);
        recipe.getOutputs().forEach(builder.addSlot(RecipeIngredientRole.OUTPUT, 108, 1)::addItemStack);
    }
}
