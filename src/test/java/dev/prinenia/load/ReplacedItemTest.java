/*
 * Replaces the registry entry under minecraft:stick with a fresh Item but keeps the old
 * Items.STICK object. JEI's ItemStackHelper must still report that old item as on the server. The
 * ingredient manager must also accept a stack of it that is added at runtime.
 */
package dev.prinenia.load;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.ingredients.subtypes.SubtypeInterpreters;
import mezz.jei.library.load.registration.IngredientManagerBuilder;
import mezz.jei.library.plugins.vanilla.ingredients.ItemStackHelper;
import mezz.jei.library.plugins.vanilla.ingredients.ItemStackRenderer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J20: an item whose registry entry another item replaced under the same key still counts as on the server. */
class ReplacedItemTest {
    private static Item replaced;
    private static ItemStackHelper helper;

    @BeforeAll
    static void replaceStick() {
        // Bootstrap has to run before Items or BuiltInRegistries are touched, or the static item
        // fields are not set up.
        Bootstrap.bootStrap();
        replaced = Items.STICK;
        Registry.register(BuiltInRegistries.ITEM, "minecraft:stick", new Item(new Item.Properties()));
        // Checks that the key now resolves to a different object, so both tests really run against
        // a replaced item.
        assertNotSame(replaced, BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getKey(replaced)));
        // The helper and the replaced item are static because @BeforeAll runs once, and both tests
        // share them.
        helper = new ItemStackHelper(new SubtypeInterpreters());
    }

    @Test
    void replacedItemIsOnTheServer() {
        assertTrue(helper.isIngredientOnServer(new ItemStack(replaced)));
        // Iron ingot is the control case: its registry entry was never replaced.
        assertTrue(helper.isIngredientOnServer(new ItemStack(Items.IRON_INGOT)));
    }

    @Test
    void replacedItemIsAddedAtRuntime() {
        IngredientManagerBuilder builder = new IngredientManagerBuilder(new SubtypeInterpreters());
        // Only iron ingot is registered, so the check below first proves the old stick is absent
        // before it is added at runtime.
        builder.register(VanillaTypes.ITEM_STACK, List.of(new ItemStack(Items.IRON_INGOT)), helper, new ItemStackRenderer());
        IngredientManager manager = builder.build();
        assertFalse(manager.getAllIngredients(VanillaTypes.ITEM_STACK).stream().anyMatch(stack -> stack.is(replaced)));
        // After the runtime addition the old stick must be listed even though its key now points
        // to another item.
        manager.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, List.of(new ItemStack(replaced)));
        assertTrue(manager.getAllIngredients(VanillaTypes.ITEM_STACK).stream().anyMatch(stack -> stack.is(replaced)));
    }
}
