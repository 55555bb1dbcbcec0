// Stand-in for Minecraft (not the real game): the server asks the client to answer with the same id.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundKeepAlivePacket implements Packet<ClientGamePacketListener> {
    private final long id;

    public ClientboundKeepAlivePacket(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleKeepAlive(this);
    }
}
