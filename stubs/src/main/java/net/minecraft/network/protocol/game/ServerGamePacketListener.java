// Stand-in for Minecraft (not the real game): the server side of the game connection.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
    void handleKeepAlive(ServerboundKeepAlivePacket packet);
}
