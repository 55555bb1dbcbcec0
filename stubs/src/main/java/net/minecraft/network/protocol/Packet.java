// Stand-in for Minecraft (not the real game): a message for one side of the connection.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
