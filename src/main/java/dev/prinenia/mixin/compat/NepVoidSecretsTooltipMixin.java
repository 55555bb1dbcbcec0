/*
 * Redirects each ItemStack.isEmpty() call inside NEP's scan method so that a null recipe result
 * counts as empty and is never dereferenced, while non-null stacks answer as before. Three static
 * fields give a logger, a one-time applied mark and a one-time warning.
 */
package dev.prinenia.mixin.compat;

import dev.prinenia.MixinApplied;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The void-secrets tooltip scan calls {@code ItemStack.isEmpty()} on recipe results.
 * A {@code null} result is treated as empty here, so that recipe is skipped instead of
 * failing the scan.
 */
@Mixin(targets = "dev.rylex.nep.compat.malum.VoidSecretsTooltip", remap = false)
public abstract class NepVoidSecretsTooltipMixin {

    @Unique
    private static final Logger prinenia$logger = LogManager.getLogger();

    @Unique
    private static volatile boolean prinenia$marked;
    /**
     * Limits the null-result warning to the first null seen; later null results are skipped
     * without logging.
     */
    @Unique
    private static volatile boolean prinenia$warnedNullResult;

    @Redirect(method = "scan", remap = false, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/item/ItemStack;isEmpty()Z"))
    private static boolean prinenia$skipNullRecipeResult(ItemStack result) {
        if (!prinenia$marked) {
            prinenia$marked = true;
            MixinApplied.mark("compat.NepVoidSecretsTooltipMixin");
        }
        // Returning true makes scan treat the result as empty and skip that recipe instead of
        // calling isEmpty() on null.
        if (result == null) {
            if (!prinenia$warnedNullResult) {
                prinenia$warnedNullResult = true;
                prinenia$logger.warn("prinenia: NEP's void-secrets scan produced a null recipe "
                        + "result; skipping that recipe so item tooltips keep working");
            }
            return true;
        }
        // Non-null stacks keep their normal emptiness check, so real empty results are still
        // skipped and full ones still scanned.
        return result.isEmpty();
    }
}
