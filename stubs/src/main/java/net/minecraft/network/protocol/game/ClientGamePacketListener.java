// Stand-in for Minecraft (not the real game): the client side of the game connection.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleLogin(ClientboundLoginPacket packet);

    void handleKeepAlive(ClientboundKeepAlivePacket packet);

    void handleUpdateRecipes(ClientboundUpdateRecipesPacket packet);
}
