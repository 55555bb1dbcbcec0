package dev.prinenia.mixin.thread;

import dev.prinenia.MixinApplied;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Resolves a block's item from the block's own cached field first, then the shared
 * block-to-item map, then an item registered under the block's id.
 *
 * <p>The first item found is stored in the block's field if it was still empty, and the
 * returned item is the registry's current instance for that item's id. When nothing is found,
 * {@code AIR} is returned.
 */
@Mixin(Block.class)
public abstract class BlockAsItemMixin {

    @Accessor("item")
    public abstract Item jeiAsyncItem();

    @Accessor("item")
    public abstract void jeiAsyncSetItem(Item item);

    @Inject(method = "asItem", at = @At("HEAD"), cancellable = true)
    private void prinenia$resolveActiveItem(final CallbackInfoReturnable<Item> cir) {
        MixinApplied.mark("thread.BlockAsItemMixin");
        final Block self = (Block) (Object) this;
        Item resolved = jeiAsyncItem();
        // A null or Items.AIR field falls through to Item.byBlock. Each later step uses the
        // same test.
        if (resolved == null || resolved == Items.AIR) {
            resolved = Item.byBlock(self);
        }
        if (resolved == null || resolved == Items.AIR) {
            // Reached only when neither the field nor the map gave an item.
            resolved = itemWithSameId(self);
        }
        if (resolved == null || resolved == Items.AIR) {
            // This cancels vanilla asItem and leaves the cached field as it was.
            cir.setReturnValue(Items.AIR);
            return;
        }
        // The field is read again rather than reusing the first read. Only an empty field is
        // filled, so an item already cached is kept.
        if (jeiAsyncItem() == null || jeiAsyncItem() == Items.AIR) {
            jeiAsyncSetItem(resolved);
        }
        // The cached field may hold another instance of the item; the returned one is looked up
        // again by its id.
        cir.setReturnValue(activeItem(resolved));
    }

    /**
     * The last resort behind the block-to-item map: an item registered under the block's own id.
     * A block with no registry entry, or any failure during the lookup, yields {@code AIR}.
     */
    private static Item itemWithSameId(final Block block) {
        // LinkageError is caught as well as RuntimeException. Either one yields Items.AIR
        // instead of failing asItem.
        try {
            final Optional<ResourceKey<Block>> blockKey = BuiltInRegistries.BLOCK.getResourceKey(block);
            if (blockKey.isEmpty()) {
                return Items.AIR;
            }
            // The block's id is used as an item id, for example a block registered as mod:stone
            // matches an item mod:stone.
            final Item item = BuiltInRegistries.ITEM.get(blockKey.get().location());
            return item == null ? Items.AIR : item;
        } catch (final RuntimeException | LinkageError ignored) {
            return Items.AIR;
        }
    }

    /**
     * Re-resolves the item through the item registry by its id, so the returned instance is the
     * one currently registered. Falls back to the given item when no such entry is found.
     */
    private static Item activeItem(final Item item) {
        try {
            final Optional<ResourceKey<Item>> key = BuiltInRegistries.ITEM.getResourceKey(item);
            // An item with no registry key is returned as it is.
            if (key.isEmpty()) {
                return item;
            }
            final Item active = BuiltInRegistries.ITEM.get(key.get().location());
            // A lookup that gives null or Items.AIR does not replace the given item.
            return (active == null || active == Items.AIR) ? item : active;
        } catch (final RuntimeException | LinkageError ignored) {
            return item;
        }
    }
}
