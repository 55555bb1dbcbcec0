package dev.prinenia.mixin.thread;

import dev.prinenia.BlockItemMapLock;
import dev.prinenia.MixinApplied;

import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes the block-to-item map writes in {@code BlockItem} go through the same lock that
 * {@link ItemByBlockMixin} reads under.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemMapMixin {

    /**
     * Cancelling at HEAD means vanilla's body never runs; only the locked put below writes to the
     * map.
     */
    @Inject(
            method = "registerBlocks",
            at = @At("HEAD"),
            cancellable = true
    )
    private void prinenia$lockedRegister(final Map<Block, Item> map, final Item item, final CallbackInfo ci) {
        MixinApplied.mark("thread.BlockItemMapMixin");
        ci.cancel();
        synchronized (BlockItemMapLock.LOCK) {
            // The key is this BlockItem's getBlock() value, and the item argument is the stored
            // value.
            map.put(((BlockItem) (Object) this).getBlock(), item);
        }
    }

    /**
     * remap = false makes Mixin match this method name literally, without name mapping.
     */
    @Inject(
            method = "removeFromBlockToItemMap",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void prinenia$lockedRemove(final Map<Block, Item> map, final Item item, final CallbackInfo ci) {
        MixinApplied.mark("thread.BlockItemMapMixin");
        ci.cancel();
        synchronized (BlockItemMapLock.LOCK) {
            // This removes the entry for the key whatever item it currently maps to.
            map.remove(((BlockItem) (Object) this).getBlock());
        }
    }
}
