/*
 * Lets the JEI++ recipe tree claim a press before JEI's recipe layouts start their own input
 * handling. The injected hook runs at the head of beginInput and passes the layouts instance and
 * the input to JeiPlusPlusHooks. An Optional reply becomes beginInput's return value; any other
 * reply lets JEI continue.
 */
package dev.prinenia.mixin.compat;

import dev.prinenia.compat.JeiPlusPlusHooks;

import java.util.Optional;

import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.input.UserInput;
import mezz.jei.common.input.interaction.IInputInteraction;
import mezz.jei.gui.recipes.RecipeGuiLayouts;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
        value = RecipeGuiLayouts.class,
        remap = false
)
public abstract class RecipeGuiLayoutsMixin {

    /**
     * Offers the press to the JEI++ recipe tree first; if it returns an {@code Optional}, that
     * becomes the result and JEI's own handling is skipped.
     */
    @Inject(
            method = "beginInput",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void prinenia$recipeTreePress(
            Screen gui,
            UserInput input,
            IInternalKeyMappings keyMappings,
            CallbackInfoReturnable<Optional<IInputInteraction>> cir
    ) {
        // The hook's result is typed Object, so it is tested before use. Null or any non-Optional
        // value fails the instanceof check and leaves JEI's handling in place.
        Object handled = JeiPlusPlusHooks.recipeTreePress(this, input);
        if (handled instanceof Optional<?> box) {
            // Even Optional.empty() is returned as it is and skips JEI's own handling.
            cir.setReturnValue(cast(box));
        }
    }

    /**
     * Because of erasure, this cast cannot check the element type. A wrongly typed element would
     * fail only where a caller later reads the value.
     */
    @SuppressWarnings("unchecked")
    private static Optional<IInputInteraction> cast(Optional<?> box) {
        return (Optional<IInputInteraction>) box;
    }
}
