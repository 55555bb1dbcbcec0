// Stand-in for JEI (not the real mod): the ingredient list's filter text and what it shows.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientFilter {
    void setFilterText(String filterText);

    String getFilterText();

    <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType);
}
