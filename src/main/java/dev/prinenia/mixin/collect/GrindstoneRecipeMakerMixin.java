/*
 * Replaces JEI's grindstone disenchant recipe builder. For each registry enchantment that is not a
 * curse and has a max level of at least 1, it picks the first supported item that is enchantable
 * and passes canEnchant. It then enchants a copy of that item at level 1 and asks the platform
 * helper for the grindstone output. A recipe is kept only when that output is non-empty. The loop
 * runs between AnvilEnchantCache.enter and exit and returns a stream over a list that is already
 * fully built.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.AnvilEnchantCache;
import dev.prinenia.MixinApplied;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import mezz.jei.common.util.RegistryUtil;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipe;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Builds one level-1 disenchant recipe per non-curse enchantment, using the first
 * supported item that can take it.
 */
@Mixin(value = GrindstoneRecipeMaker.class, remap = false)
public class GrindstoneRecipeMakerMixin {

    @Unique
    private static volatile boolean prinenia$marked;

    /**
     * Shadowed JEI helpers; the bodies here are placeholders for the target class's own methods.
     */
    @Shadow
    private static boolean canEnchant(
            IPlatformRecipeHelper platformRecipeHelper,
            ItemStack emptyBook,
            Holder<Enchantment> enchantment,
            ResourceLocation enchantmentUid) {
        throw new AssertionError();
    }

    @Shadow
    private static ResourceLocation getDisenchantmentRecipeUid(ResourceLocation enchantmentUid, int level) {
        throw new AssertionError();
    }

    /**
     * @reason Only the level-1 recipe is generated for each enchantment.
     */
    @Overwrite
    private static Stream<IJeiGrindstoneRecipe> getDisenchantRecipes(
            IPlatformRecipeHelper platformRecipeHelper,
            IPlatformIngredientHelper ingredientHelper,
            GrindstoneMenu grindstoneMenu) {
        prinenia$mark();
        AnvilEnchantCache.enter();
        try {
            // Any null argument yields no recipes; the finally block still calls exit.
            if (platformRecipeHelper == null || ingredientHelper == null || grindstoneMenu == null) {
                return Stream.empty();
            }

            Registry<Enchantment> registry = RegistryUtil.getRegistry(Registries.ENCHANTMENT);
            List<IJeiGrindstoneRecipe> recipes = new ArrayList<>();

            // toList takes a snapshot of the holders before the loop starts.
            for (Holder.Reference<Enchantment> enchantmentRef : registry.holders().toList()) {
                if (enchantmentRef.is(EnchantmentTags.CURSE)) {
                    continue;
                }
                Enchantment enchantment = enchantmentRef.value();
                if (enchantment.getMaxLevel() < 1) {
                    continue;
                }
                // The UID comes from the registry key, and an enchantment with no key in this
                // registry is skipped.
                ResourceLocation enchantmentUid = registry.getResourceKey(enchantment)
                        .map(ResourceKey::location)
                        .orElse(null);
                if (enchantmentUid == null) {
                    continue;
                }

                ItemStack validItem = null;
                // The first item that qualifies wins, so the order of getSupportedItems decides
                // which item each recipe shows; an enchantment with no qualifying item gets no
                // recipe.
                for (Holder<Item> itemHolder : ingredientHelper.getSupportedItems(enchantmentRef)) {
                    ItemStack stack = new ItemStack(itemHolder);
                    if (stack.isEnchantable()
                            && canEnchant(platformRecipeHelper, stack, enchantmentRef, enchantmentUid)) {
                        validItem = stack;
                        break;
                    }
                }
                if (validItem == null) {
                    continue;
                }

                ItemStack input = validItem.copy();
                // Only level 1 is applied: an enchantment with max level 5 still yields a single
                // recipe, and its UID below is also built with level 1.
                input.enchant(enchantmentRef, 1);
                // The second grindstone slot is left empty, so the result is what the grindstone
                // gives for the enchanted item alone.
                ItemStack output = platformRecipeHelper.getGrindstoneResult(grindstoneMenu, input, ItemStack.EMPTY);
                if (output.isEmpty()) {
                    continue;
                }

                recipes.add(new GrindstoneRecipe(
                        List.of(input),
                        List.of(ItemStack.EMPTY),
                        List.of(output),
                        -1,
                        -1,
                        getDisenchantmentRecipeUid(enchantmentUid, 1)));
            }

            // The list is complete before exit runs, so consuming the returned stream does no
            // further registry or item work.
            return recipes.stream();
        } finally {
            AnvilEnchantCache.exit();
        }
    }

    @Unique
    private static void prinenia$mark() {
        if (prinenia$marked) {
            return;
        }
        prinenia$marked = true;
        MixinApplied.mark("collect.GrindstoneRecipeMakerMixin");
        LogManager.getLogger(GrindstoneRecipeMakerMixin.class)
                .info("prinenia: grindstone keeps one disenchant recipe per enchantment");
    }
}
