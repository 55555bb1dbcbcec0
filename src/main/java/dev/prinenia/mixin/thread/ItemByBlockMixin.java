package dev.prinenia.mixin.thread;

import dev.prinenia.BlockItemMapLock;
import dev.prinenia.MixinApplied;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pairs with {@link BlockItemMapMixin} to make the shared block-to-item map safe to touch
 * from several threads.
 *
 * <p>The two mixins agree on {@link BlockItemMapLock#LOCK}. This one only reads the map,
 * under that lock.
 */
@Mixin(Item.class)
public abstract class ItemByBlockMixin {

    /**
     * This always cancels vanilla byBlock, so the result comes only from the locked read below.
     */
    @Inject(method = "byBlock", at = @At("HEAD"), cancellable = true)
    private static void prinenia$lockedByBlock(final Block block, final CallbackInfoReturnable<Item> cir) {
        MixinApplied.mark("thread.ItemByBlockMixin");
        synchronized (BlockItemMapLock.LOCK) {
            // A block with no entry in Item.BY_BLOCK yields Items.AIR.
            cir.setReturnValue(Item.BY_BLOCK.getOrDefault(block, Items.AIR));
        }
    }
}
