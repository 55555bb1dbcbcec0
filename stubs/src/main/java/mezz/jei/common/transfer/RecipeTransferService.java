// Stand-in for JEI (not the real mod): moves a recipe's ingredients into a container (nothing here moves them).
package mezz.jei.common.transfer;

public class RecipeTransferService {
}
