// Stand-in for Minecraft (not the real game): a world: its registries and recipes.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.item.crafting.RecipeManager;

public abstract class Level {
    private final TickRateManager tickRateManager = new TickRateManager();

    public abstract RecipeManager getRecipeManager();

    public abstract RegistryAccess registryAccess();

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }
}
