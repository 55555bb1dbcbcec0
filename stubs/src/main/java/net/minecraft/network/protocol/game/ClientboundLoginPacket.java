// Stand-in for Minecraft (not the real game): the server lets the player into the world.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundLoginPacket(int playerId) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLogin(this);
    }
}
