// Stand-in for JEI (not the real mod): the advanced phase: extensions to the recipes of the crafting category.
package mezz.jei.api.registration;

import java.util.function.Function;

import mezz.jei.api.recipe.category.extensions.IRecipeCategoryExtension;

import net.minecraft.world.item.crafting.CraftingRecipe;

public interface IAdvancedRegistration {
    <R extends CraftingRecipe> void addCraftingExtension(Class<? extends R> recipeClass,
                                                          Function<R, ? extends IRecipeCategoryExtension> extensionFactory);
}
