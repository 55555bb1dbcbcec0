// Stand-in for Minecraft (not the real game): the example blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block CRAFTING_TABLE = register("crafting_table");

    private Blocks() {
    }

    private static Block register(String name) {
        // Each is a bare Block with no properties, unlike Minecraft's blocks.
        return Registry.register(BuiltInRegistries.BLOCK, name, new Block());
    }
}
