// Stand-in for JEI (not the real mod): what the recipe screen currently shows.
package mezz.jei.gui.recipes.lookups;

import java.util.List;

import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface ILookupState {
    IFocusGroup getFocuses();

    List<IRecipeCategory<?>> getRecipeCategories();
}
