// Stand-in for JEI (not the real mod): the categories phase.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;

public class RecipeCategoryRegistration implements IRecipeCategoryRegistration {
    private final List<IRecipeCategory<?>> recipeCategories = Collections.synchronizedList(new ArrayList<>());

    /**
     * Unlike JEI, never rejects a category whose recipe type is already registered.
     */
    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        this.recipeCategories.addAll(List.of(recipeCategories));
    }

    public List<IRecipeCategory<?>> getRecipeCategories() {
        return List.copyOf(recipeCategories);
    }
}
