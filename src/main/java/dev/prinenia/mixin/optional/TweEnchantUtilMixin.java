/*
 * Turns TWEEnchantUtil.getCategories into a read-through cache backed by AnvilEnchantCache, but
 * only while that cache reports active. The HEAD hook returns the cached set for the stack and
 * cancels the original body. On a miss, the original runs and the RETURN hook stores its result.
 * Both hooks ignore null stacks, and every call first records the mixin as applied.
 */
package dev.prinenia.mixin.optional;

import dev.prinenia.AnvilEnchantCache;
import dev.prinenia.MixinApplied;

import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Memoises TWEEnchantUtil.getCategories while the anvil enchant cache is active. */
@Pseudo
@Mixin(targets = "t.tinkerswithenchants.util.TWEEnchantUtil", remap = false)
public class TweEnchantUtilMixin {

    /**
     * Lets later calls skip MixinApplied.mark once the flag is set; volatile makes the set flag
     * visible to other threads.
     */
    @Unique
    private static volatile boolean prinenia$marked;

    @Inject(method = "getCategories(Lnet/minecraft/world/item/ItemStack;)Ljava/util/Set;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void prinenia$useCachedCategories(ItemStack stack,
                                                    CallbackInfoReturnable<Set<EnchantmentCategory>> cir) {
        prinenia$mark();
        if (stack == null || !AnvilEnchantCache.active()) return;
        Set<EnchantmentCategory> cached = AnvilEnchantCache.get(stack);
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "getCategories(Lnet/minecraft/world/item/ItemStack;)Ljava/util/Set;",
            at = @At("RETURN"), require = 0)
    private static void prinenia$storeCategories(ItemStack stack,
                                                CallbackInfoReturnable<Set<EnchantmentCategory>> cir) {
        if (stack == null || !AnvilEnchantCache.active()) return;
        Set<EnchantmentCategory> value = cir.getReturnValue();
        if (value == null) return;
        // The result is copied, so later changes to the returned set cannot alter the cached
        // entry; a null result is never cached.
        AnvilEnchantCache.put(stack, value.isEmpty() ? Set.<EnchantmentCategory>of() : Set.copyOf(value));
    }

    @Unique
    private static void prinenia$mark() {
        if (prinenia$marked) return;
        prinenia$marked = true;
        MixinApplied.mark("optional.TweEnchantUtilMixin");
    }
}
