// Stand-in for JEI (not the real mod): draws the ingredient list beside the screen it was initialised with.
package mezz.jei.gui.events;

import mezz.jei.common.gui.GuiProperties;
import mezz.jei.gui.ingredients.IngredientFilter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class GuiEventHandler {
    private final IngredientFilter ingredientFilter;
    private Screen screen;
    private GuiProperties guiProperties;

    public GuiEventHandler(IngredientFilter ingredientFilter) {
        this.ingredientFilter = ingredientFilter;
    }

    public void onGuiInit(Screen screen) {
        this.screen = screen;
        this.guiProperties = screen instanceof AbstractContainerScreen<?> containerScreen ? GuiProperties.create(containerScreen) : null;
    }

    public void onDrawScreenPost(ScreenEvent.Render.Post event) {
        if (guiProperties == null || event.getScreen() != screen) {
            return;
        }
        // This stub only writes the ingredient count as text to the right of a container screen;
        // JEI itself draws its ingredient list overlay here.
        int x = guiProperties.getGuiLeft() + guiProperties.getGuiXSize() + 4;
        String text = "JEI: " + ingredientFilter.getElements().size() + " ingredients";
        event.getGuiGraphics().drawString(Minecraft.getInstance().font, Component.literal(text), x, guiProperties.getGuiTop(), 0xFFFFFFFF, false);
    }
}
