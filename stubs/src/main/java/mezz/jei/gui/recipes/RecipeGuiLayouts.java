// Stand-in for JEI (not the real mod): the recipe layouts shown on one recipe screen page.
package mezz.jei.gui.recipes;

import java.util.Optional;

import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.input.UserInput;
import mezz.jei.common.input.interaction.IInputInteraction;

import net.minecraft.client.gui.screens.Screen;

public class RecipeGuiLayouts {
    /** No layout on the page takes a press, so JEI's other handlers get it. */
    public Optional<IInputInteraction> beginInput(Screen gui, UserInput input, IInternalKeyMappings keyMappings) {
        return Optional.empty();
    }
}
