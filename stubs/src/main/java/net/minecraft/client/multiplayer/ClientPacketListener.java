// Stand-in for Minecraft (not the real game): the client's handler of game packets (login, keep-alive, recipe sync).
package net.minecraft.client.multiplayer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundKeepAlivePacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundKeepAlivePacket;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final Connection connection;
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager = new RecipeManager();
    private final List<DeferredPacket> deferredPackets = new ArrayList<>();
    private ClientLevel level;

    public ClientPacketListener(Minecraft minecraft, Connection connection, RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.registryAccess = registryAccess;
    }

    @Override
    public void handleLogin(ClientboundLoginPacket packet) {
        // Packet contents are ignored here: the stub makes a bare level and player, while
        // Minecraft builds them from the login packet's dimension, player id and settings.
        this.level = new ClientLevel(this);
        minecraft.level = level;
        minecraft.player = new LocalPlayer(minecraft, level, this);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void handleKeepAlive(ClientboundKeepAlivePacket packet) {
        sendWhen(new ServerboundKeepAlivePacket(packet.getId()), () -> !RenderSystem.isFrozenAtPollEvents(), Duration.ofMinutes(1L));
    }

    @Override
    public void handleUpdateRecipes(ClientboundUpdateRecipesPacket packet) {
        recipeManager.replaceRecipes(packet.getRecipes());
        ClientHooks.onRecipesUpdated(recipeManager);
    }

    /** Holds the packet until a tick finds its condition true (or its time runs out). */
    private void sendWhen(Packet<ServerGamePacketListener> packet, BooleanSupplier condition, Duration timeout) {
        synchronized (deferredPackets) {
            // Expiry is timed with the wall clock here; Minecraft times deferred packets with a
            // monotonic millisecond clock.
            deferredPackets.add(new DeferredPacket(packet, condition, System.currentTimeMillis() + timeout.toMillis()));
        }
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Sends the held packets whose condition now holds; drops the expired ones. */
    public void tick() {
        // Minecraft's tick does other per-tick work as well; this stub only flushes the deferred
        // packets.
        long now = System.currentTimeMillis();
        synchronized (deferredPackets) {
            deferredPackets.removeIf(deferred -> {
                if (deferred.condition().getAsBoolean()) {
                    send(deferred.packet());
                    return true;
                }
                return deferred.expiresAt() < now;
            });
        }
    }

    public int getDeferredPacketCount() {
        synchronized (deferredPackets) {
            return deferredPackets.size();
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    private record DeferredPacket(Packet<ServerGamePacketListener> packet, BooleanSupplier condition, long expiresAt) {
    }
}
