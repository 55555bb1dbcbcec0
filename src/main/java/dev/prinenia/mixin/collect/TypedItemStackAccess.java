package dev.prinenia.mixin.collect;

import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = TypedItemStack.class, remap = false)
public interface TypedItemStackAccess {

    /**
     * The wrapped stack's item, read without building an ItemStack.
     */
    @Invoker("getItem")
    Item prinenia$getItem();
}
