// Stand-in for Minecraft (not the real game): the world as the client sees it, fed by its connection.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection) {
        this.connection = connection;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return connection.getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return connection.registryAccess();
    }
}
