// Stand-in for JEI (not the real mod): the recipe screen.
package mezz.jei.gui.recipes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class RecipesGui {
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        guiGraphics.drawString(Minecraft.getInstance().font, Component.literal("Recipes"), 8, 8, 0xFF404040, false);
    }
}
