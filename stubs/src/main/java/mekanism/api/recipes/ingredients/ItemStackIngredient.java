// Stand-in for Mekanism (not the real mod): an item ingredient of a Mekanism recipe.
package mekanism.api.recipes.ingredients;

import net.minecraft.world.item.crafting.Ingredient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemStackIngredient {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Ingredient ingredient;

    public ItemStackIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    /** Warns about each value of the ingredient that matches no item, such as an empty tag. */
    public void logMissingTags() {
        for (Ingredient.Value value : ingredient.getValues()) {
            if (value.getItems().isEmpty()) {
                LOGGER.warn("Ingredient value {} matches no items", value);
            }
        }
    }
}
