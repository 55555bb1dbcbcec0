/*
 * After JEI's BookmarkOverlay.updateBounds returns, this mixin stores the exclusion-area set it
 * was called with in LocalSlotsTest.seen, so that test can check what JEI passed on to other mods.
 */
package dev.prinenia.testmixin;

import java.util.Set;

import dev.prinenia.compat.LocalSlotsTest;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.gui.overlay.bookmarks.BookmarkOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Another mod's callback after JEI's body: records the argument it receives (config prinenia-test.mixins.json). */
@Mixin(value = BookmarkOverlay.class, remap = false)
public abstract class BookmarkOverlayArgumentMixin {
    /**
     * RETURN injects at each return of the method, after JEI's body. The handler's parameters must
     * match updateBounds followed by CallbackInfo.
     */
    @Inject(method = "updateBounds", at = @At("RETURN"))
    private void prineniaTest$seeArgument(IGuiProperties guiProperties, Set<?> guiExclusionAreas, CallbackInfo ci) {
        // The set is stored by reference, so later changes to it are visible to the test.
        LocalSlotsTest.seen = guiExclusionAreas;
    }
}
