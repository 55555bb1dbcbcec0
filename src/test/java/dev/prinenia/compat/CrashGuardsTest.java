/*
 * Calls one guarded method from each of several other mods directly, with an input chosen to reach
 * its guarded case, and checks the value that comes back. Depending on the test, that is a tooltip
 * list, an empty list, no exception, a filtered list, a count of non-empty outputs, a repair
 * ingredient, recipe counts with and without the prinenia.capStorageTintVariants switch, or the
 * order of registered spawner recipes. Some tests add to shared static state, namely the data
 * component registry, SACKS and SpawnerModifier.ALL, and never remove their entries.
 */
package dev.prinenia.compat;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import com.ninni.spawn.server.item.SpawnArmorMaterial;
import dev.rylex.nep.compat.malum.VoidSecretsTooltip;
import dev.shadowsoffire.apotheosis.spawn.compat.SpawnerJEIPlugin;
import dev.shadowsoffire.apotheosis.spawn.modifiers.SpawnerModifier;
import hellfirepvp.astralsorcery.common.event.handler.TooltipEventHandler;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;

import net.mehvahdjukaar.jeed.common.EffectRenderer;
import net.mehvahdjukaar.supplementaries.common.items.crafting.SpecialRecipeDisplays;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common.AssembleRecipesMaker;
import net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common.MovingStorageTierUpgradeRecipesMaker;

import org.junit.jupiter.api.Test;

/** J24: each guarded call of another mod returns its safe value on the input that would crash it. */
class CrashGuardsTest {

    @Test
    void astralSorceryTooltipSkipsMissingComponentType() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.set(DataComponents.DAMAGE, 3);
        // Registers a null component type under test:missing, so the registry holds an id with no
        // type behind it.
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "test:missing", (DataComponentType<?>) null);

        List<Component> tooltip = new ArrayList<>();
        TooltipEventHandler.addComponentTooltip(sword, tooltip);
        // The tooltip must hold exactly one line, the id of the damage component set on the sword.
        assertEquals(List.of("minecraft:damage"), tooltip.stream().map(Component::getString).toList());
    }

    @Test
    void jeedTooltipIsEmptyWithoutLevel() {
        // A direct holder around a bare MobEffect, with no level loaded in this test; the expected
        // tooltip is an empty list.
        MobEffectInstance speed = new MobEffectInstance(Holder.direct(new MobEffect()), 200);
        assertEquals(List.of(), EffectRenderer.getTooltipsWithDescription(speed, TooltipFlag.NORMAL, true, false));
    }

    @Test
    void mekanismSkipsValuesOfCustomIngredient() {
        // The ingredient is built from a stack supplier and not from an item or tag, and
        // logMissingTags must not throw on it.
        Ingredient custom = new Ingredient(() -> Stream.of(new ItemStack(Items.STICK)));
        assertDoesNotThrow(() -> new ItemStackIngredient(custom).logMissingTags());
    }

    @Test
    void nepScanSkipsNullResult() {
        ItemStack ingot = new ItemStack(Items.IRON_INGOT);
        // Arrays.asList accepts the null element; scan must drop it and return a list equal to one
        // holding the same ingot.
        assertEquals(List.of(ingot), VoidSecretsTooltip.scan(Arrays.asList(null, ingot)));
    }

    @Test
    void supplementariesSackWithoutItemIsEmpty() {
        // Only RED is mapped to a sack item. One output is still expected per dye colour, and
        // exactly one of them is non-empty, e.g. 16 colours give 16 outputs, 15 of them empty.
        SpecialRecipeDisplays.SACKS.put(DyeColor.RED, Items.STICK);
        List<ItemStack> outputs = SpecialRecipeDisplays.makeSackColoringRecipes();
        assertEquals(DyeColor.values().length, outputs.size());
        assertEquals(1, outputs.stream().filter(stack -> !stack.isEmpty()).count());
    }

    @Test
    void spawnMaterialWithoutRepairTagRepairsWithNothing() {
        // A null repair tag must give exactly Ingredient.EMPTY, while a real tag must give some
        // other ingredient.
        assertSame(Ingredient.EMPTY, new SpawnArmorMaterial("clam", null).getRepairIngredient());
        assertNotSame(Ingredient.EMPTY, new SpawnArmorMaterial("clam", ItemTags.PLANKS).getRepairIngredient());
    }

    @Test
    void movingStorageTintVariantsCapped() {
        List<net.minecraft.world.item.Item> storages = List.of(Items.CRAFTING_TABLE, Items.IRON_BLOCK);
        // With the cap in its default state, each of the two storage items yields one recipe.
        assertEquals(2, AssembleRecipesMaker.getRecipes(storages).size());
        assertEquals(2, MovingStorageTierUpgradeRecipesMaker.getRecipes(storages).size());

        System.setProperty("prinenia.capStorageTintVariants", "false");
        try {
            // With the cap off, each item yields its base recipe plus one per dye colour: 1 + 16 =
            // 17, so 34 for two items. The property is cleared in finally so later calls see the
            // default.
            int perItem = 1 + DyeColor.values().length;
            assertEquals(2 * perItem, AssembleRecipesMaker.getRecipes(storages).size());
            assertEquals(2 * perItem, MovingStorageTierUpgradeRecipesMaker.getRecipes(storages).size());
        } finally {
            System.clearProperty("prinenia.capStorageTintVariants");
        }
    }

    @Test
    void apotheosisSpawnerRecipesSortedByOffhand() {
        List<SpawnerModifier> modifiers = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Every third index (0, 3, …, 39) gets a stick offhand, giving 14 such modifiers; the
            // other 26 get Ingredient.EMPTY.
            Ingredient offhand = i % 3 == 0 ? Ingredient.of(Items.STICK) : Ingredient.EMPTY;
            modifiers.add(new SpawnerModifier(Ingredient.of(Items.IRON_INGOT), offhand));
        }
        SpawnerModifier.ALL.addAll(modifiers);

        List<Object> registered = new ArrayList<>();
        // A stub registration that only collects the added recipes and throws if the ingredient
        // manager is asked for, so the plugin must register without it.
        new SpawnerJEIPlugin().registerRecipes(new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
                registered.addAll(recipes);
            }

            @Override
            public IIngredientManager getIngredientManager() {
                throw new UnsupportedOperationException();
            }
        });
        // The expected order puts the modifiers with an empty offhand first and then the rest,
        // each group in creation order.
        List<SpawnerModifier> expected = new ArrayList<>();
        modifiers.stream().filter(m -> m.getOffhandInput() == Ingredient.EMPTY).forEach(expected::add);
        modifiers.stream().filter(m -> m.getOffhandInput() != Ingredient.EMPTY).forEach(expected::add);
        // List equality fails on any difference in order, so registration must follow exactly that
        // grouping.
        assertEquals(expected, registered);
    }
}
