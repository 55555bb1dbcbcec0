// Stand-in for JEI (not the real mod): JEI's own plugin: item stacks, and the crafting, anvil and grindstone categories with their recipes.
package mezz.jei.library.plugins.vanilla;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeCategory;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker;
import mezz.jei.library.plugins.vanilla.crafting.CraftingRecipeCategory;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeCategory;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;
import mezz.jei.library.plugins.vanilla.ingredients.ItemStackHelper;
import mezz.jei.library.plugins.vanilla.ingredients.ItemStackRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VanillaPlugin implements IModPlugin {
    private static final Logger LOGGER = LogManager.getLogger();

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("jei", "minecraft");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Only the enchanted book gets a subtype interpreter in this stub, while JEI also
        // registers interpreters for other items such as potions and tipped arrows.
        registration.registerSubtypeInterpreter(Items.ENCHANTED_BOOK, (stack, context) -> {
            ItemEnchantments enchantments = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
            return enchantments.isEmpty() ? null : enchantments;
        });
    }

    @Override
    public void registerIngredients(IModIngredientRegistration registration) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) {
                stacks.add(new ItemStack(item));
            }
        }
        registration.register(VanillaTypes.ITEM_STACK, stacks, new ItemStackHelper(registration.getSubtypeManager()), new ItemStackRenderer());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // This stub registers just the crafting, anvil and grindstone categories, while JEI also
        // registers others here, such as smelting, stonecutting, brewing and fuel.
        registration.addRecipeCategories(new CraftingRecipeCategory(), new AnvilRecipeCategory(), new GrindstoneRecipeCategory());
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            LOGGER.warn("No client level, so no vanilla recipes");
            return;
        }
        registration.addRecipes(CraftingRecipeCategory.CRAFTING, level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING).stream().map(RecipeHolder::value).toList());
        List<ItemStack> items = List.copyOf(registration.getIngredientManager().getAllIngredients(VanillaTypes.ITEM_STACK));
        registration.addRecipes(AnvilRecipeCategory.ANVIL, new AnvilRecipeMaker(items).getAnvilRecipes());
        registration.addRecipes(GrindstoneRecipeCategory.GRINDSTONE, GrindstoneRecipeMaker.getGrindstoneRecipes());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(Items.CRAFTING_TABLE), CraftingRecipeCategory.CRAFTING);
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration registration) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            LOGGER.info("The client level holds {} recipes", level.getRecipeManager().getRecipes().size());
        }
    }
}
