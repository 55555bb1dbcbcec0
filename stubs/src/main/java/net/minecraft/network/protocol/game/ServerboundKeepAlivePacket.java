// Stand-in for Minecraft (not the real game): the client's answer to a keep-alive.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundKeepAlivePacket implements Packet<ServerGamePacketListener> {
    private final long id;

    public ServerboundKeepAlivePacket(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleKeepAlive(this);
    }
}
