// Stand-in for Minecraft (not the real game): the built-in fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    /**
     * Minecraft also registers flowing_water and flowing_lava.
     */
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, "empty", new Fluid());
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, "water", new Fluid());
    public static final Fluid LAVA = Registry.register(BuiltInRegistries.FLUID, "lava", new Fluid());

    private Fluids() {
    }
}
