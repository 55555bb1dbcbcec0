// Stand-in for JEI (not the real mod): the recipe layouts shown on one recipe screen page.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.input.UserInput;
import mezz.jei.common.input.interaction.IInputInteraction;

import net.minecraft.client.gui.screens.Screen;

public class RecipeGuiLayouts {
    private final List<Area> layouts = new ArrayList<>();

    private record Area(int x, int y, int width, int height) implements IInputInteraction {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }
    }

    public void addLayout(int x, int y, int width, int height) {
        layouts.add(new Area(x, y, width, height));
    }

    /** A press inside a recipe layout is taken by that layout; other presses go to JEI's other handlers. */
    public Optional<IInputInteraction> beginInput(Screen gui, UserInput input, IInternalKeyMappings keyMappings) {
        for (Area area : layouts) {
            if (area.contains(input.getMouseX(), input.getMouseY())) {
                return Optional.of(area);
            }
        }
        return Optional.empty();
    }
}
