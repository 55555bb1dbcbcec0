package dev.prinenia.mixin.optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.mehvahdjukaar.supplementaries.common.items.crafting.SpecialRecipeDisplays",
        remap = false)
public abstract class SackColoringMixin {

    /**
     * Returns ItemStack.EMPTY in place of calling getDefaultInstance on a null item, which would throw
     * while building the sack colouring displays.
     */
    @Redirect(method = "makeSackColoringRecipes", remap = false, require = 0,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/Item;getDefaultInstance()Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack prinenia$itemOrEmpty(Item item) {
        return item == null ? ItemStack.EMPTY : item.getDefaultInstance();
    }
}
