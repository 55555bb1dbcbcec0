/*
 * Replaces JEI's anvil recipe collection so AsyncConfig switches can drop the repair or book
 * enchantment stream, concatenating whatever remains into one list. The whole collection runs
 * between AnvilEnchantCache.enter and exit.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.AnvilEnchantCache;
import dev.prinenia.AsyncConfig;
import dev.prinenia.MixinApplied;

import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.library.plugins.vanilla.anvil.AnvilRecipeMaker;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Lets config switches skip the anvil repair and book enchantment sub-scans.
 */
@Mixin(value = AnvilRecipeMaker.class, remap = false)
public class AnvilRecipeMakerMixin {

    /**
     * Volatile so a flag set by one thread is seen by other threads that later call prinenia$mark.
     */
    @Unique
    private static volatile boolean prinenia$marked;

    @Shadow
    private Stream<IJeiAnvilRecipe> getRepairRecipes() {
        throw new AssertionError();
    }

    @Shadow
    private Stream<IJeiAnvilRecipe> getBookEnchantmentRecipes() {
        throw new AssertionError();
    }

    /**
     * @reason A skipped sub-scan contributes an empty stream instead of running.
     */
    @Overwrite
    public List<IJeiAnvilRecipe> getAnvilRecipes() {
        prinenia$mark();
        AnvilEnchantCache.enter();
        try {
            // With both switches on, both streams are empty and the result is an empty list.
            Stream<IJeiAnvilRecipe> repairs = AsyncConfig.skipAnvilRepairRecipes() ? Stream.empty() : getRepairRecipes();
            Stream<IJeiAnvilRecipe> enchants =
                    AsyncConfig.skipAnvilEnchantRecipes() ? Stream.empty() : getBookEnchantmentRecipes();
            // toList runs inside the try, so any lazy work in the two streams finishes before
            // AnvilEnchantCache.exit in the finally block.
            return Stream.concat(repairs, enchants).toList();
        } finally {
            // Placed in finally so exit pairs with enter even when a scan throws.
            AnvilEnchantCache.exit();
        }
    }

    @Unique
    private static void prinenia$mark() {
        if (prinenia$marked) {
            return;
        }
        prinenia$marked = true;
        MixinApplied.mark("collect.AnvilRecipeMakerMixin");
        LogManager.getLogger(AnvilRecipeMakerMixin.class).info("prinenia: anvil scan switches are active");
    }
}
