// Stand-in for JEI (not the real mod): the GUI handlers one JEI start builds.
package mezz.jei.gui.startup;

import mezz.jei.gui.events.GuiEventHandler;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.input.ClientInputHandler;

public record JeiEventHandlers(GuiEventHandler guiEventHandler, ClientInputHandler clientInputHandler,
                               IngredientFilter ingredientFilter) {
}
