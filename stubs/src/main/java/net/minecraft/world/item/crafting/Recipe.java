// Stand-in for Minecraft (not the real game): a recipe: its type, serializer, ingredients and result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T extends RecipeInput> {
    NonNullList<Ingredient> getIngredients();

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

}
