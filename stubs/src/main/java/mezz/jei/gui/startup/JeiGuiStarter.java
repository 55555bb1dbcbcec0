// Stand-in for JEI (not the real mod): builds the ingredient filter and the GUI handlers after the plugins ran.
package mezz.jei.gui.startup;

import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.gui.events.GuiEventHandler;
import mezz.jei.gui.ingredients.IngredientFilter;
import mezz.jei.gui.input.ClientInputHandler;
import mezz.jei.gui.input.GuiTextFieldFilter;

public final class JeiGuiStarter {
    private JeiGuiStarter() {
    }

    public static JeiEventHandlers start(IIngredientManager ingredientManager) {
        IngredientFilter ingredientFilter = new IngredientFilter(ingredientManager);
        GuiTextFieldFilter textField = new GuiTextFieldFilter();
        return new JeiEventHandlers(new GuiEventHandler(ingredientFilter), new ClientInputHandler(textField), ingredientFilter);
    }
}
