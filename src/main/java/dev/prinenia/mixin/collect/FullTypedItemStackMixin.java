/*
 * Redirects the copyTag call in FullTypedItemStack's constructor so that the compound passed in is
 * returned unchanged. The caller and the wrapper then share one CompoundTag, and later changes to
 * it show in the wrapper. The first redirected construction records the mixin and logs once.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.MixinApplied;

import net.minecraft.nbt.CompoundTag;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets {@code FullTypedItemStack} hold the caller's compound instead of a copy.
 */
@Mixin(targets = "mezz.jei.common.ingredients.itemStacks.FullTypedItemStack", remap = false)
public class FullTypedItemStackMixin {

    /**
     * Static and shared by every instance, it is set on the first redirected construction, and
     * volatile makes the write visible to other threads.
     */
    @Unique
    private static volatile boolean prinenia$marked;

    @Redirect(
            method = "<init>(Lnet/minecraft/core/Holder;Lnet/minecraft/nbt/CompoundTag;I)V",
            at = @At(value = "INVOKE", target = "Lmezz/jei/common/ingredients/itemStacks/FullTypedItemStack;copyTag(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;"),
            remap = false
    )
    private CompoundTag prinenia$keepCallerTag(CompoundTag tag) {
        prinenia$mark();
        // The compound is stored as is, without a copy.
        return tag;
    }

    @Unique
    private static void prinenia$mark() {
        // Later constructions return here, so the marker and log line appear once.
        if (prinenia$marked) {
            return;
        }

        prinenia$marked = true;
        MixinApplied.mark("collect.FullTypedItemStackMixin");
        LogManager.getLogger(FullTypedItemStackMixin.class).info("prinenia: counted item wrappers hold the stack's own compound");
    }
}
