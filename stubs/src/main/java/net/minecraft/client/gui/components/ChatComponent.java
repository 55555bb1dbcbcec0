// Stand-in for Minecraft (not the real game): the chat box; each message is kept and printed.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> allMessages = new CopyOnWriteArrayList<>();

    public void addMessage(Component message) {
        allMessages.add(message);
        System.out.println("[CHAT] " + message.getString());
    }

    /** The messages received so far, oldest first. */
    public List<Component> getMessages() {
        return allMessages;
    }

}
