/*
 * Patches JEI's SafeIngredientUtil in two ways. After its static initializer finishes, the three
 * shadowed crash-tracking sets are replaced with synchronized sets. The crash-logging call inside
 * getPlainTooltipForSearch is rerouted to TooltipCrashLog with its arguments unchanged. The set
 * swap happens during class initialization, which the JVM completes before other code can read
 * these static fields.
 */
package dev.prinenia.mixin.client;

import dev.prinenia.MixinApplied;
import dev.prinenia.TooltipCrashLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.util.SafeIngredientUtil;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Thread-safe crash sets, and the {@code ErrorUtil} crash log call in
 * {@code getPlainTooltipForSearch} redirected to {@link TooltipCrashLog}.
 */
@Mixin(value = SafeIngredientUtil.class, remap = false)
public abstract class SafeIngredientUtilMixin {

    /**
     * Mutable lifts the final restriction so the clinit injection may reassign these fields.
     */
    @Shadow
    @Mutable
    @Final
    private static Set<IIngredientRenderer<?>> CRASHING_INGREDIENT_BATCH_RENDERERS;

    @Shadow
    @Mutable
    @Final
    private static Set<Object> CRASHING_INGREDIENT_RENDERERS;

    @Shadow
    @Mutable
    @Final
    private static Set<Object> CRASHING_INGREDIENT_TOOLTIPS;

    /**
     * Replaces the three crash sets with synchronized sets so they can be used
     * from more than one thread.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void prinenia$threadSafeCrashSets(CallbackInfo ci) {
        MixinApplied.mark("client.SafeIngredientUtilMixin");
        // Runs at TAIL, after the original initializer has stored its own sets, so these
        // assignments replace them and any entries made during initialization are dropped. Each
        // synchronized set locks per call, so iterating over one still needs an explicit
        // synchronized block on that set.
        CRASHING_INGREDIENT_BATCH_RENDERERS = Collections.synchronizedSet(new HashSet<>());
        CRASHING_INGREDIENT_RENDERERS = Collections.synchronizedSet(new HashSet<>());
        CRASHING_INGREDIENT_TOOLTIPS = Collections.synchronizedSet(new HashSet<>());
    }

    @Redirect(
            method = "getPlainTooltipForSearch",
            at = @At(
                    value = "INVOKE",
                    target = "Lmezz/jei/common/util/ErrorUtil;logIngredientCrash(Ljava/lang/Throwable;Ljava/lang/String;Lmezz/jei/api/runtime/IIngredientManager;Lmezz/jei/api/ingredients/IIngredientType;Ljava/lang/Object;)V"),
            remap = false)
    private static void prinenia$logSearchTooltipCrash(
            Throwable throwable,
            String title,
            IIngredientManager ingredientManager,
            IIngredientType ingredientType,
            Object ingredient) {
        // Arguments pass through unchanged, including the raw ingredient type that matches the
        // redirected descriptor; ErrorUtil.logIngredientCrash is no longer called from this site.
        TooltipCrashLog.logIngredientCrash(throwable, title, ingredientManager, ingredientType, ingredient);
    }
}
