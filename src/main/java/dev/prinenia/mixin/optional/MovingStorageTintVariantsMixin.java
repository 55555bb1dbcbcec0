/*
 * When the cap is on, makes the DyeColor.values() call inside addTintVariants of two recipe-viewer
 * display makers return an empty array, so their colour loop adds no tinted variants. With the cap
 * off, it returns the full values array and the original behaviour is kept. The first time the cap
 * takes effect, a single info line is logged, guarded by the MixinApplied marker.
 */
package dev.prinenia.mixin.optional;

import dev.prinenia.AsyncConfig;
import dev.prinenia.MixinApplied;

import net.minecraft.world.item.DyeColor;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = {
        "net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common.AssembleRecipesMaker",
        "net.p3pp3rf1y.sophisticatedstorageinmotion.compat.recipeviewers.common.MovingStorageTierUpgradeRecipesMaker"
}, remap = false)
public abstract class MovingStorageTintVariantsMixin {

    @Redirect(method = "addTintVariants", remap = false, require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/DyeColor;values()[Lnet/minecraft/world/item/DyeColor;"))
    private static DyeColor[] prinenia$withoutDyedVariants() {
        // The config check comes before the marker check, so with the cap off nothing is marked or
        // logged.
        if (!AsyncConfig.capStorageTintVariants()) {
            return DyeColor.values();
        }
        if (!MixinApplied.isApplied("optional.MovingStorageTintVariantsMixin")) {
            MixinApplied.mark("optional.MovingStorageTintVariantsMixin");
            LogManager.getLogger().info(
                    "prinenia: moving-storage displays list each storage item once instead of once per dye colour");
        }
        // No dye colours to iterate, so each storage item is listed once instead of once per colour.
        return new DyeColor[0];
    }
}
