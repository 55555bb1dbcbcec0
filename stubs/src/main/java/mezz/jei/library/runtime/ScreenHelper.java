// Stand-in for JEI (not the real mod): JEI draws beside container screens.
package mezz.jei.library.runtime;

import java.util.Optional;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.runtime.IScreenHelper;
import mezz.jei.common.gui.GuiProperties;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class ScreenHelper implements IScreenHelper {
    @Override
    public Optional<IGuiProperties> getGuiProperties(Screen screen) {
        // Real JEI also asks registered GUI screen handlers, so non-container screens can have
        // properties there.
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            return Optional.ofNullable(GuiProperties.create(containerScreen));
        }
        return Optional.empty();
    }
}
