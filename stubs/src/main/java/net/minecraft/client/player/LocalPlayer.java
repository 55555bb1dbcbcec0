// Stand-in for Minecraft (not the real game): the client's own player, with its connection.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's LocalPlayer, which is an entity, this stub extends nothing and holds no
 * position or state.
 */
public class LocalPlayer {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private final ClientLevel level;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.level = level;
        this.connection = connection;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addMessage(message);
        }
    }
}
