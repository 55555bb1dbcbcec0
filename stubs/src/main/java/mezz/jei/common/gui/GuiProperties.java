// Stand-in for JEI (not the real mod): the position and size of a screen JEI draws beside.
package mezz.jei.common.gui;

import mezz.jei.api.gui.handlers.IGuiProperties;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public record GuiProperties(Class<? extends Screen> screenClass, int guiLeft, int guiTop, int guiXSize, int guiYSize,
                            int screenWidth, int screenHeight) implements IGuiProperties {

    /** Null for a screen that has no size yet. */
    public static GuiProperties create(AbstractContainerScreen<?> screen) {
        if (screen.width <= 0 || screen.height <= 0 || screen.getXSize() <= 0 || screen.getYSize() <= 0) {
            return null;
        }
        return new GuiProperties(screen.getClass(), screen.getGuiLeft(), screen.getGuiTop(), screen.getXSize(),
                screen.getYSize(), screen.width, screen.height);
    }

    @Override
    public Class<? extends Screen> getScreenClass() {
        return screenClass;
    }

    @Override
    public int getGuiLeft() {
        return guiLeft;
    }

    @Override
    public int getGuiTop() {
        return guiTop;
    }

    @Override
    public int getGuiXSize() {
        return guiXSize;
    }

    @Override
    public int getGuiYSize() {
        return guiYSize;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }
}
