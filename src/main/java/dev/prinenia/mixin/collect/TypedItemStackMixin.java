/*
 * Injects at the head of both TypedItemStack.create overloads, the ItemStack one and the ItemLike
 * one, and asks TypedIngredientIntern for a shared ingredient. A non-null answer becomes the
 * return value through the cancellable callback, so JEI's body is skipped.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.TypedIngredientIntern;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands out one shared wrapper per plain item while JEI loads; when the intern gives none,
 * JEI's own body runs.
 */
@Mixin(value = TypedItemStack.class, remap = false)
public abstract class TypedItemStackMixin {

    /**
     * The full descriptor picks the ItemStack overload, since create has more than one.
     */
    @Inject(method = "create(Lnet/minecraft/world/item/ItemStack;)Lmezz/jei/api/ingredients/ITypedIngredient;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void prinenia$internStack(ItemStack stack, CallbackInfoReturnable<ITypedIngredient<ItemStack>> cir) {
        ITypedIngredient<ItemStack> shared = TypedIngredientIntern.internStack(stack);
        // Only a non-null result cancels; with null the callback is left alone and JEI builds its
        // own wrapper.
        if (shared != null) {
            cir.setReturnValue(shared);
        }
    }

    /**
     * Same pattern for the ItemLike overload, which goes through internItem instead.
     */
    @Inject(method = "create(Lnet/minecraft/world/level/ItemLike;)Lmezz/jei/api/ingredients/ITypedIngredient;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void prinenia$internItem(ItemLike itemLike, CallbackInfoReturnable<ITypedIngredient<ItemStack>> cir) {
        ITypedIngredient<ItemStack> shared = TypedIngredientIntern.internItem(itemLike);
        if (shared != null) {
            cir.setReturnValue(shared);
        }
    }
}
