package dev.prinenia.mixin.load;

import dev.prinenia.MixinApplied;

import java.util.Optional;

import mezz.jei.common.platform.IPlatformRegistry;
import mezz.jei.library.plugins.vanilla.ingredients.ItemStackHelper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Treats an item as present on the server when JEI's item registry holds it, or holds the item
 * currently registered under the same key.
 */
@Mixin(value = ItemStackHelper.class, remap = false)
public abstract class ItemStackHelperMixin {

    @Shadow
    private IPlatformRegistry<Item> itemRegistry;

    @Inject(
            method = "isIngredientOnServer",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void jeiasync$matchActiveItem(ItemStack ingredient, CallbackInfoReturnable<Boolean> cir) {
        MixinApplied.mark("load.ItemStackHelperMixin");
        Item item = ingredient.getItem();
        // Fast path: JEI's registry already holds this exact item.
        if (itemRegistry.contains(item)) {
            cir.setReturnValue(true);
            return;
        }

        // Look up the item now registered under the same key and check that one instead.
        try {
            Optional<ResourceKey<Item>> key = BuiltInRegistries.ITEM.getResourceKey(item);
            // An item the registry has no key for is reported absent.
            if (key.isEmpty()) {
                cir.setReturnValue(false);
                return;
            }

            Item active = BuiltInRegistries.ITEM.get(key.get().location());
            // A null or Items.AIR value from the registry counts as absent, whatever JEI holds.
            cir.setReturnValue(active != null
                    && active != Items.AIR
                    && itemRegistry.contains(active));
        } catch (RuntimeException | LinkageError failure) {
            cir.setReturnValue(false);
        }
    }
}
