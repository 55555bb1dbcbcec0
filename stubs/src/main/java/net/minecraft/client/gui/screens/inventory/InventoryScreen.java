// Stand-in for Minecraft (not the real game): the player's inventory screen (a container screen).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(LocalPlayer player) {
        super(new InventoryMenu(), Component.translatable("container.crafting"));
    }
}
