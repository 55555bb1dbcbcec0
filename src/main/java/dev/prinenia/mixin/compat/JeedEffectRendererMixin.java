/*
 * Cancels JEED's effect tooltip builder at its start and returns an empty immutable list when
 * Minecraft has no client instance or no loaded level. Otherwise the callback is left alone and
 * the original method builds the tooltips as usual.
 */
package dev.prinenia.mixin.compat;

import dev.prinenia.MixinApplied;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes JEED's effect tooltip builder return an empty list while no client level
 * is loaded, instead of building tooltips that need one.
 */
@Mixin(targets = "net.mehvahdjukaar.jeed.common.EffectRenderer", remap = false)
public abstract class JeedEffectRendererMixin {

    @Inject(method = "getTooltipsWithDescription", at = @At("HEAD"), cancellable = true,
            remap = false)
    private static void prinenia$skipEffectTooltipWithoutLevel(
            MobEffectInstance effect,
            TooltipFlag tooltipFlag,
            boolean showDuration,
            boolean hidden,
            CallbackInfoReturnable<List<Component>> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        // Either a missing instance or a missing level short-circuits the call; both must be
        // present for JEED's own code to run.
        if (minecraft == null || minecraft.level == null) {
            // MixinApplied.mark is called only on calls that are actually cut short, not on every
            // tooltip request.
            MixinApplied.mark("compat.JeedEffectRendererMixin");
            cir.setReturnValue(List.of());
        }
    }
}
