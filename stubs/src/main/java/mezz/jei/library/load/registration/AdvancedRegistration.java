// Stand-in for JEI (not the real mod): the advanced phase: crafting extensions go to the crafting category.
package mezz.jei.library.load.registration;

import java.util.function.Function;

import mezz.jei.api.recipe.category.extensions.IRecipeCategoryExtension;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.library.plugins.vanilla.crafting.CraftingRecipeCategory;

import net.minecraft.world.item.crafting.CraftingRecipe;

public class AdvancedRegistration implements IAdvancedRegistration {
    private final CraftingRecipeCategory craftingCategory;

    public AdvancedRegistration(CraftingRecipeCategory craftingCategory) {
        this.craftingCategory = craftingCategory;
    }

    @Override
    public <R extends CraftingRecipe> void addCraftingExtension(Class<? extends R> recipeClass, Function<R, ? extends IRecipeCategoryExtension> extensionFactory) {
        craftingCategory.getExtensions().addRecipeExtensionFactory(recipeClass, null, extensionFactory);
    }
}
