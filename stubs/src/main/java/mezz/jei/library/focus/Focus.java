// Stand-in for JEI (not the real mod): an ingredient looked up in one role.
package mezz.jei.library.focus;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;

public record Focus<V>(RecipeIngredientRole role, ITypedIngredient<V> typedValue) implements IFocus<V> {
    @Override
    public ITypedIngredient<V> getTypedValue() {
        return typedValue;
    }

    @Override
    public RecipeIngredientRole getRole() {
        return role;
    }
}
