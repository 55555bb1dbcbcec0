// Stand-in for JEI (not the real mod): one registered ingredient type: its helper, renderer and ingredients.
package mezz.jei.library.ingredients;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;

public class IngredientInfo<V> {
    private final IIngredientType<V> ingredientType;
    private final IIngredientHelper<V> ingredientHelper;
    private final IIngredientRenderer<V> ingredientRenderer;
    private final IngredientSet<V> ingredientSet;

    public IngredientInfo(IIngredientType<V> ingredientType, Collection<V> ingredients, IIngredientHelper<V> ingredientHelper, IIngredientRenderer<V> ingredientRenderer) {
        this.ingredientType = ingredientType;
        this.ingredientHelper = ingredientHelper;
        this.ingredientRenderer = ingredientRenderer;
        this.ingredientSet = new IngredientSet<>(ingredientHelper, UidContext.Ingredient);
        this.ingredientSet.addAll(ingredients);
    }

    public IIngredientType<V> getIngredientType() {
        return ingredientType;
    }

    public IIngredientHelper<V> getIngredientHelper() {
        return ingredientHelper;
    }

    public IIngredientRenderer<V> getIngredientRenderer() {
        return ingredientRenderer;
    }

    public Collection<V> getAllIngredients() {
        return List.copyOf(ingredientSet);
    }

    public void addIngredients(Collection<ITypedIngredient<V>> ingredients) {
        for (ITypedIngredient<V> ingredient : ingredients) {
            ingredientSet.add(ingredient.getIngredient());
        }
    }

    public void removeIngredients(Collection<ITypedIngredient<V>> ingredients) {
        for (ITypedIngredient<V> ingredient : ingredients) {
            ingredientSet.remove(ingredient.getIngredient());
        }
    }
}
