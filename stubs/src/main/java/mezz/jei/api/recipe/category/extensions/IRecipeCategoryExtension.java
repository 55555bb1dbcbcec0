// Stand-in for JEI (not the real mod): an extension a plugin adds to the recipes of an extendable category.
package mezz.jei.api.recipe.category.extensions;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;

public interface IRecipeCategoryExtension {
    void setRecipe(IRecipeLayoutBuilder builder, IFocusGroup focuses);
}
