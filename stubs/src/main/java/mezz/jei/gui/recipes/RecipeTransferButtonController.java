// Stand-in for JEI (not the real mod): the "+" button that moves a recipe's items into the crafting grid.
package mezz.jei.gui.recipes;

public class RecipeTransferButtonController {
    /** No transfer handler is registered, so nothing is moved. */
    public boolean transferRecipe(boolean maxTransfer, boolean doTransfer) {
        return false;
    }
}
