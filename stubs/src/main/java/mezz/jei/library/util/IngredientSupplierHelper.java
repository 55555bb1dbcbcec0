// Stand-in for JEI (not the real mod): lays a recipe out through its category and collects the slots' ingredients.
package mezz.jei.library.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.ingredients.TypedIngredient;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.ingredients.RecipeIngredientSupplier;

public final class IngredientSupplierHelper {
    private IngredientSupplierHelper() {
    }

    /** Only slots whose role is among the roles are kept. */
    public static <T> RecipeIngredientSupplier getIngredientSupplier(T recipe, IRecipeCategory<T> recipeCategory, IIngredientManager ingredientManager, Collection<RecipeIngredientRole> roles) {
        List<RecipeIngredientSupplier.FocusLink> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            List<ITypedIngredient<?>> ingredients = new ArrayList<>();
            if (roles.contains(role)) {
                slots.add(new RecipeIngredientSupplier.FocusLink(role, ingredients));
            }
            return new SlotBuilder(ingredientManager, ingredients);
        };
        recipeCategory.setRecipe(builder, recipe, FocusGroup.EMPTY);
        return new RecipeIngredientSupplier(slots);
    }

    private record SlotBuilder(IIngredientManager ingredientManager, List<ITypedIngredient<?>> ingredients) implements IRecipeSlotBuilder {
        @Override
        public <I> IRecipeSlotBuilder addIngredient(IIngredientType<I> ingredientType, I ingredient) {
            ITypedIngredient<I> typed = TypedIngredient.createAndFilterInvalid(ingredientManager.getIngredientHelper(ingredientType), ingredientType, ingredient, false);
            if (typed != null) {
                ingredients.add(typed);
            }
            return this;
        }
    }
}
