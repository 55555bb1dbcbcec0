/*
 * Guards the armour material's repair-ingredient getter, which is matched under either of two
 * method names. When the shadowed repairedBy tag is null, the getter returns Ingredient.EMPTY and
 * its own body is skipped; otherwise the original code runs.
 */
package dev.prinenia.mixin.optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.ninni.spawn.server.item.SpawnArmorMaterial", remap = false)
public abstract class SpawnArmorMaterialMixin {

    @Shadow(remap = false)
    private TagKey<Item> repairedBy;

    /**
     * require = 0 lets the mixin apply without error when neither method name exists in the
     * target.
     */
    @Inject(method = {"m_6230_", "getRepairIngredient"}, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void prinenia$emptyRepairTag(CallbackInfoReturnable<Ingredient> cir) {
        if (this.repairedBy == null) {
            cir.setReturnValue(Ingredient.EMPTY);
        }
    }
}
