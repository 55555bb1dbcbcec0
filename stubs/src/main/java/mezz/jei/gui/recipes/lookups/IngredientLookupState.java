// Stand-in for JEI (not the real mod): the recipe screen's state for a looked-up ingredient.
package mezz.jei.gui.recipes.lookups;

import java.util.List;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.common.transfer.RecipeTransferService;

public class IngredientLookupState implements ILookupState {
    private final IFocusGroup focusGroup;
    private final List<IRecipeCategory<?>> recipeCategories;

    private IngredientLookupState(IFocusGroup focusGroup, List<IRecipeCategory<?>> recipeCategories) {
        this.focusGroup = focusGroup;
        this.recipeCategories = recipeCategories;
    }

    /**
     * The recipe manager and transfer service are ignored in this stub, while JEI's lookup state
     * also tracks the selected category and page.
     */
    public static ILookupState create(IRecipeManager recipeManager, IFocusGroup focusGroup,
                                      List<IRecipeCategory<?>> recipeCategories, RecipeTransferService recipeTransferService) {
        return new IngredientLookupState(focusGroup, List.copyOf(recipeCategories));
    }

    @Override
    public IFocusGroup getFocuses() {
        return focusGroup;
    }

    @Override
    public List<IRecipeCategory<?>> getRecipeCategories() {
        return recipeCategories;
    }
}
