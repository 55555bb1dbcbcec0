// Stand-in for JEI (not the real mod): the tab of one recipe category on the recipe screen.
package mezz.jei.gui.recipes;

import net.minecraft.client.gui.GuiGraphics;

public class RecipeCategoryTab {
    private final int x;
    private final int y;

    public RecipeCategoryTab(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void draw(boolean selected, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.fill(x, y, x + 24, y + 24, selected ? 0xFFC6C6C6 : 0xFF8B8B8B);
    }
}
