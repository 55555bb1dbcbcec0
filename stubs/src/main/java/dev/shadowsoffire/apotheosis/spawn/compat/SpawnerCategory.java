// Stand-in for Apotheosis (not the real mod): the JEI category of spawner modifiers.
package dev.shadowsoffire.apotheosis.spawn.compat;

import dev.shadowsoffire.apotheosis.spawn.modifiers.SpawnerModifier;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;

public class SpawnerCategory implements IRecipeCategory<SpawnerModifier> {
    @Override
    public RecipeType<SpawnerModifier> getRecipeType() {
        return SpawnerJEIPlugin.SPAWNER;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("title.apotheosis.spawner");
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SpawnerModifier recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 0, 0).addIngredients(recipe.getMainhandInput());
        builder.addSlot(RecipeIngredientRole.INPUT, 18, 0).addIngredients(recipe.getOffhandInput());
    }
}
