// Stand-in for JEI (not the real mod): the ingredients of one recipe by role, and its slots as focus links.
package mezz.jei.library.ingredients;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

public class RecipeIngredientSupplier {
    private final List<FocusLink> slots;

    public RecipeIngredientSupplier(List<FocusLink> slots) {
        this.slots = slots;
    }

    public List<ITypedIngredient<?>> getIngredients(RecipeIngredientRole role) {
        List<ITypedIngredient<?>> ingredients = new ArrayList<>();
        for (FocusLink slot : slots) {
            if (slot.role() == role) {
                ingredients.addAll(slot.ingredients());
            }
        }
        return ingredients;
    }

    /** One link per slot that holds ingredients: focusing on one of them shows that slot. */
    public List<FocusLink> getFocusLinks() {
        List<FocusLink> links = new ArrayList<>();
        for (FocusLink slot : slots) {
            if (!slot.ingredients().isEmpty()) {
                links.add(slot);
            }
        }
        return links;
    }

    public record FocusLink(RecipeIngredientRole role, List<ITypedIngredient<?>> ingredients) {
    }
}
