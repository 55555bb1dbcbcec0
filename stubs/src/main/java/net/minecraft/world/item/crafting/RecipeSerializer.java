// Stand-in for Minecraft (not the real game): how a recipe kind is read and written (here only its registry id).
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped");
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless");

    static <T extends Recipe<?>> RecipeSerializer<T> register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, name, new RecipeSerializer<T>() {
        });
    }
}
