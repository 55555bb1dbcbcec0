// Stand-in for JEI (not the real mod): draws a fluid ingredient as its amount.
package mezz.jei.library.render;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class FluidTankRenderer<T> {
    public void render(GuiGraphics guiGraphics, T ingredient, int posX, int posY) {
        guiGraphics.drawString(Minecraft.getInstance().font, Component.literal(String.valueOf(ingredient)), posX, posY, 0xFFFFFF);
    }
}
