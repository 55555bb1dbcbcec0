// Stand-in for Apotheosis (not the real mod): its JEI plugin showing the spawner modifiers.
package dev.shadowsoffire.apotheosis.spawn.compat;

import java.util.ArrayList;
import java.util.List;

import dev.shadowsoffire.apotheosis.spawn.modifiers.SpawnerModifier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;

public class SpawnerJEIPlugin implements IModPlugin {
    public static final RecipeType<SpawnerModifier> SPAWNER =
            RecipeType.create("apotheosis", "spawner_modifiers", SpawnerModifier.class);

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("apotheosis", "spawner");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new SpawnerCategory());
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<SpawnerModifier> recipes = new ArrayList<>(SpawnerModifier.ALL);
        // Modifiers without an offhand item first.
        recipes.sort((a, b) -> a.getOffhandInput() == Ingredient.EMPTY ? -1 : 1);
        registration.addRecipes(SPAWNER, recipes);
    }
}
