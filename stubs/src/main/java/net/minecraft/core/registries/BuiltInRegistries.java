// Stand-in for Minecraft (not the real game): the game's built-in registries; content registers at bootstrap (Bootstrap.bootStrap()).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /**
     * An unknown item id gives null here; Minecraft's item registry is defaulted and gives air.
     */
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new MappedRegistry<>(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new MappedRegistry<>(Registries.RECIPE_SERIALIZER);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    private static final List<Registry<?>> ALL = List.of(ITEM, BLOCK, FLUID, DATA_COMPONENT_TYPE, RECIPE_TYPE, RECIPE_SERIALIZER, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }

    public static List<Registry<?>> all() {
        return ALL;
    }

    /** Called once mod loading ends: no registry takes entries afterwards. */
    public static void freeze() {
        // Freezing here runs the bootstrap first; in Minecraft the bootstrap is what calls freeze.
        Bootstrap.bootStrap();
        ALL.forEach(registry -> ((MappedRegistry<?>) registry).freeze());
    }
}
