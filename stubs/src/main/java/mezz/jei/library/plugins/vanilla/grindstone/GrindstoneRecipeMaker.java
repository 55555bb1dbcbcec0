// Stand-in for JEI (not the real mod): builds the grindstone's disenchant recipes: each level of each enchantment on the first item that takes it.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import mezz.jei.common.platform.Services;
import mezz.jei.common.util.RegistryUtil;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.apache.logging.log4j.LogManager;

public final class GrindstoneRecipeMaker {
    private GrindstoneRecipeMaker() {
    }

    public static List<IJeiGrindstoneRecipe> getGrindstoneRecipes() {
        GrindstoneMenu grindstoneMenu = new GrindstoneMenu(0);
        return getDisenchantRecipes(Services.PLATFORM.getRecipeHelper(), Services.PLATFORM.getIngredientHelper(), grindstoneMenu).toList();
    }

    private static Stream<IJeiGrindstoneRecipe> getDisenchantRecipes(IPlatformRecipeHelper platformRecipeHelper, IPlatformIngredientHelper ingredientHelper, GrindstoneMenu grindstoneMenu) {
        Registry<Enchantment> registry = RegistryUtil.getRegistry(Registries.ENCHANTMENT);
        List<IJeiGrindstoneRecipe> recipes = new ArrayList<>();
        for (Holder.Reference<Enchantment> enchantment : registry.holders().toList()) {
            ResourceLocation enchantmentUid = enchantment.key().location();
            for (Holder<Item> itemHolder : ingredientHelper.getSupportedItems(enchantment)) {
                ItemStack stack = new ItemStack(itemHolder);
                if (!stack.isEnchantable() || !canEnchant(platformRecipeHelper, stack, enchantment, enchantmentUid)) {
                    continue;
                }
                for (int level = enchantment.value().getMinLevel(); level <= enchantment.value().getMaxLevel(); level++) {
                    ItemStack input = stack.copy();
                    input.enchant(enchantment, level);
                    ItemStack output = platformRecipeHelper.getGrindstoneResult(grindstoneMenu, input, ItemStack.EMPTY);
                    if (!output.isEmpty()) {
                        recipes.add(new GrindstoneRecipe(List.of(input), List.of(ItemStack.EMPTY), List.of(output), -1, -1, getDisenchantmentRecipeUid(enchantmentUid, level)));
                    }
                }
                break;
            }
        }
        return recipes.stream();
    }

    private static boolean canEnchant(IPlatformRecipeHelper platformRecipeHelper, ItemStack stack, Holder<Enchantment> enchantment, ResourceLocation enchantmentUid) {
        try {
            return enchantment.value().canEnchant(stack);
        } catch (RuntimeException e) {
            LogManager.getLogger().error("Failed to check whether {} can enchant {}", enchantmentUid, stack, e);
            return false;
        }
    }

    private static ResourceLocation getDisenchantmentRecipeUid(ResourceLocation enchantmentUid, int level) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", "grindstone.disenchantment." + enchantmentUid.getNamespace() + "." + enchantmentUid.getPath() + "." + level);
    }
}
