// Stand-in for JEI (not the real mod): where JEI draws on a screen.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.gui.handlers.IGuiProperties;

import net.minecraft.client.gui.screens.Screen;

public interface IScreenHelper {
    Optional<IGuiProperties> getGuiProperties(Screen screen);
}
