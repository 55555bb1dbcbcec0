package dev.prinenia.mixin.thread;

import dev.prinenia.MixinApplied;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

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
        // A null or Items.f_41852_ field falls through to Item.m_41439_. Each later step uses the
        // same test.
        if (resolved == null || resolved == Items.f_41852_) {
            resolved = Item.m_41439_(self);
        }
        if (resolved == null || resolved == Items.f_41852_) {
            // Reached only when neither the field nor the map gave an item.
            resolved = itemWithSameId(self);
        }
        if (resolved == null || resolved == Items.f_41852_) {
            // This cancels vanilla asItem and leaves the cached field as it was.
            cir.setReturnValue(Items.f_41852_);
            return;
        }
        // The field is read again rather than reusing the first read. Only an empty field is
        // filled, so an item already cached is kept.
        if (jeiAsyncItem() == null || jeiAsyncItem() == Items.f_41852_) {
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
        // LinkageError is caught as well as RuntimeException. Either one yields Items.f_41852_
        // instead of failing asItem.
        try {
            final Optional<ResourceKey<Block>> blockKey = ForgeRegistries.BLOCKS.getResourceKey(block);
            if (blockKey.isEmpty()) {
                return Items.f_41852_;
            }
            // The block's id is used as an item id, for example a block registered as mod:stone
            // matches an item mod:stone.
            final Item item = ForgeRegistries.ITEMS.getValue(blockKey.get().m_135782_());
            return item == null ? Items.f_41852_ : item;
        } catch (final RuntimeException | LinkageError ignored) {
            return Items.f_41852_;
        }
    }

    /**
     * Re-resolves the item through the item registry by its id, so the returned instance is the
     * one currently registered. Falls back to the given item when no such entry is found.
     */
    private static Item activeItem(final Item item) {
        try {
            final Optional<ResourceKey<Item>> key = ForgeRegistries.ITEMS.getResourceKey(item);
            // An item with no registry key is returned as it is.
            if (key.isEmpty()) {
                return item;
            }
            final Item active = ForgeRegistries.ITEMS.getValue(key.get().m_135782_());
            // A lookup that gives null or Items.f_41852_ does not replace the given item.
            return (active == null || active == Items.f_41852_) ? item : active;
        } catch (final RuntimeException | LinkageError ignored) {
            return item;
        }
    }
}
