// Stand-in for Minecraft (not the real game): the example items (blocks, materials, enchantable and repairable tools, books).
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new TieredItem(Tiers.WOOD, new Item.Properties()));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new TieredItem(Tiers.IRON, new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new TieredItem(Tiers.IRON, new Item.Properties()));
    public static final Item BOOK = register("book", new BookItem(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));

    static {
        MappedRegistry<Item> items = (MappedRegistry<Item>) BuiltInRegistries.ITEM;
        // The tags are bound once at class load from fixed lists, unlike Minecraft, where item
        // tags come from data packs and can change on reload.
        items.bindTags(Map.of(
                ItemTags.PLANKS, holders(OAK_PLANKS),
                ItemTags.IRON_INGOTS, holders(IRON_INGOT),
                ItemTags.DURABILITY_ENCHANTABLE, holders(WOODEN_PICKAXE, IRON_PICKAXE, IRON_SWORD),
                ItemTags.MINING_ENCHANTABLE, holders(WOODEN_PICKAXE, IRON_PICKAXE)));
    }

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        if (item instanceof BlockItem blockItem) {
            blockItem.registerBlocks(Item.BY_BLOCK, item);
        }
        Registry.register(BuiltInRegistries.ITEM, name, item);
        // English names are made from the id here, so "crafting_table" gives "Crafting Table",
        // unlike Minecraft, which reads them from its language files.
        Language.getInstance().put(item.getDescriptionId(), englishName(name));
        return item;
    }

    private static String englishName(String name) {
        StringBuilder english = new StringBuilder();
        for (String word : name.split("_")) {
            english.append(english.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return english.toString();
    }

    private static List<Holder<Item>> holders(Item... items) {
        return List.of(items).stream().map(item -> (Holder<Item>) item.builtInRegistryHolder()).toList();
    }
}
