// Stand-in for Minecraft (not the real game): the start program. Client: start, load mods, join a world, open a
// container screen, tick until JEI's ingredient list is on it, optionally search, leave, exit. Dedicated server:
// load, stop, exit.
package net.minecraft.client.main;

import java.util.List;
import java.util.function.BooleanSupplier;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.common.Internal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final int MAX_TICKS = 1200;

    private Main() {
    }

    /**
     * Unlike the game's Main, no game options are parsed here: only a first argument is read, as
     * JEI search text, and the run is a fixed script ending in System.exit.
     */
    public static void main(String[] args) {
        Bootstrap.bootStrap();
        // The game starts a dedicated server from a separate server Main, while this client Main
        // only loads mods and stops at once.
        if (FMLEnvironment.dist.isDedicatedServer()) {
            loadMods();
            LOGGER.info("Stopping server");
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
            System.exit(0);
        }
        startClient();
        loadMods();
        joinWorld();
        openContainerScreen();
        boolean loaded = tickUntil(Main::jeiRuntimePresent, MAX_TICKS);
        LOGGER.info(loaded ? "JEI runtime is available" : "JEI runtime still missing after {} ticks", MAX_TICKS);
        // The load ends after the runtime appears; JEI's ingredient list is on the screen only then.
        boolean shown = loaded && tickUntil(() -> GuiGraphics.lastFrame().contains("text \"JEI: "), MAX_TICKS);
        if (shown && args.length > 0) {
            search(args[0]);
        }
        leaveWorld();
        tick();
        LOGGER.info("Stopping!");
        System.exit(loaded ? 0 : 1);
    }

    public static void loadMods() {
        Bootstrap.bootStrap();
        ModLoader.loadMods();
    }

    /** Creates the client on the calling thread, which becomes the game ("Render") thread. */
    public static Minecraft startClient() {
        Thread.currentThread().setName("Render thread");
        Bootstrap.bootStrap();
        return new Minecraft();
    }

    /** Joins a world: connection, login (level and player), then the server's recipe sync. */
    public static void joinWorld() {
        joinWorld(serverRecipes());
    }

    /** Joins a world whose server syncs the given recipes (tests: an empty sync). */
    public static void joinWorld(List<RecipeHolder<?>> recipes) {
        RegistryAccess registries = new RegistryAccess.ImmutableRegistryAccess(List.of(BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK, BuiltInRegistries.FLUID, BuiltInRegistries.DATA_COMPONENT_TYPE,
                BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER, Enchantments.bootstrap()));
        ClientPacketListener listener = new ClientPacketListener(Minecraft.getInstance(), new Connection(), registries);
        // Login and recipe sync are handed as packets straight to the listener here, whereas in
        // the game they arrive over the network connection.
        new ClientboundLoginPacket(1).handle(listener);
        new ClientboundUpdateRecipesPacket(recipes).handle(listener);
    }

    public static void openContainerScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new InventoryScreen(minecraft.player));
    }

    public static void tick() {
        Minecraft.getInstance().tick();
    }

    /** Ticks about every 50 ms until the condition holds or maxTicks ticks ran; returns the condition's last value. */
    public static boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        // Ticks are driven from this loop at about 20 per second by sleeping 50 ms, while the
        // game's own loop times ticks between rendered frames.
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) {
            tick();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return condition.getAsBoolean();
    }

    public static void leaveWorld() {
        Minecraft.getInstance().disconnect();
    }

    /** The recipes the example server sends on join. */
    public static List<RecipeHolder<?>> serverRecipes() {
        Ingredient planks = Ingredient.of(ItemTags.PLANKS);
        Ingredient stick = Ingredient.of(Items.STICK);
        Ingredient iron = Ingredient.of(ItemTags.IRON_INGOTS);
        return List.of(
                recipe("stick", new ShapedRecipe(1, 2, NonNullList.of(planks, planks), new ItemStack(Items.STICK, 4))),
                recipe("crafting_table", new ShapedRecipe(2, 2, NonNullList.of(planks, planks, planks, planks),
                        new ItemStack(Items.CRAFTING_TABLE))),
                recipe("wooden_pickaxe", new ShapedRecipe(3, 3, NonNullList.of(planks, planks, planks, Ingredient.EMPTY,
                        stick, Ingredient.EMPTY, Ingredient.EMPTY, stick, Ingredient.EMPTY), new ItemStack(Items.WOODEN_PICKAXE))),
                recipe("iron_pickaxe", new ShapedRecipe(3, 3, NonNullList.of(iron, iron, iron, Ingredient.EMPTY,
                        stick, Ingredient.EMPTY, Ingredient.EMPTY, stick, Ingredient.EMPTY), new ItemStack(Items.IRON_PICKAXE))),
                recipe("iron_sword", new ShapedRecipe(1, 3, NonNullList.of(iron, iron, stick), new ItemStack(Items.IRON_SWORD))),
                recipe("iron_block", new ShapelessRecipe(NonNullList.of(iron, iron, iron, iron, iron, iron, iron, iron, iron),
                        new ItemStack(Items.IRON_BLOCK))),
                recipe("iron_ingot_from_iron_block", new ShapelessRecipe(NonNullList.of(Ingredient.of(Items.IRON_BLOCK)),
                        new ItemStack(Items.IRON_INGOT, 9))));
    }

    private static RecipeHolder<?> recipe(String name, Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceLocation.withDefaultNamespace(name), recipe);
    }

    private static boolean jeiRuntimePresent() {
        try {
            return Internal.getJeiRuntime() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void search(String text) {
        IIngredientFilter filter = Internal.getJeiRuntime().getIngredientFilter();
        filter.setFilterText(text);
        List<ItemStack> found = filter.getFilteredIngredients(VanillaTypes.ITEM_STACK);
        System.out.println("[search] \"" + text + "\": " + found.size() + " result(s)");
        found.forEach(stack -> System.out.println("[search]   " + stack.getHoverName().getString() + " (" + stack.getItem() + ")"));
    }
}
