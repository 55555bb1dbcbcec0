// Stand-in for JEI (not the real mod): the catalysts phase.
package mezz.jei.library.load.registration;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.collect.ListMultiMap;
import mezz.jei.common.ingredients.TypedIngredient;

import net.minecraft.world.item.ItemStack;

public class RecipeCatalystRegistration implements IRecipeCatalystRegistration {
    private final ListMultiMap<RecipeType<?>, ITypedIngredient<?>> catalysts = new ListMultiMap<>();
    private final IIngredientManager ingredientManager;

    public RecipeCatalystRegistration(IIngredientManager ingredientManager) {
        this.ingredientManager = ingredientManager;
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... recipeTypes) {
        ITypedIngredient<ItemStack> typed = TypedIngredient.createAndFilterInvalid(ingredientManager.getIngredientHelper(VanillaTypes.ITEM_STACK), VanillaTypes.ITEM_STACK, catalyst, true);
        if (typed == null) {
            throw new IllegalArgumentException("Invalid catalyst: " + catalyst);
        }
        for (RecipeType<?> recipeType : recipeTypes) {
            catalysts.put(recipeType, typed);
        }
    }

    public ListMultiMap<RecipeType<?>, ITypedIngredient<?>> getRecipeCatalysts() {
        return catalysts;
    }
}
