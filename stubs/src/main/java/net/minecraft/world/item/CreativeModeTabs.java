// Stand-in for Minecraft (not the real game): the example creative tabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class CreativeModeTabs {
    /**
     * Titles here are literal text and each tab holds only a few items; Minecraft's tabs use
     * translatable titles and list many items.
     */
    public static final CreativeModeTab BUILDING_BLOCKS = register("building_blocks", "Building Blocks", (parameters, output) -> {
        output.accept(Items.STONE);
        output.accept(Items.OAK_PLANKS);
        output.accept(Items.IRON_BLOCK);
        output.accept(Items.CRAFTING_TABLE);
    });
    public static final CreativeModeTab TOOLS_AND_UTILITIES = register("tools_and_utilities", "Tools & Utilities", (parameters, output) -> {
        output.accept(Items.WOODEN_PICKAXE);
        output.accept(Items.IRON_PICKAXE);
        output.accept(Items.IRON_SWORD);
    });
    public static final CreativeModeTab INGREDIENTS = register("ingredients", "Ingredients", (parameters, output) -> {
        output.accept(Items.STICK);
        output.accept(Items.IRON_INGOT);
        output.accept(Items.BOOK);
    });

    private CreativeModeTabs() {
    }

    private static CreativeModeTab register(String name, String title, CreativeModeTab.DisplayItemsGenerator generator) {
        return Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, name,
                CreativeModeTab.builder().title(Component.literal(title)).displayItems(generator).build());
    }
}
