// Stand-in for Minecraft (not the real game): the in-game overlay: chat and the action bar.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        System.out.println("[ACTION BAR] " + message.getString());
    }
}
