package dev.prinenia.mixin.compat;

import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mekanism's {@code ItemStackIngredient.logMissingTags} reads an ingredient's values.
 * For custom ingredients this hands back an empty array instead of calling
 * {@code Ingredient.getValues()}; other ingredients are read as before.
 */
@Mixin(targets = "mekanism.api.recipes.ingredients.ItemStackIngredient", remap = false)
public abstract class MekanismItemStackIngredientMixin {

    @Redirect(method = "logMissingTags", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/crafting/Ingredient;getValues()[Lnet/minecraft/world/item/crafting/Ingredient$Value;"))
    private Ingredient.Value[] prinenia$safeValues(Ingredient ingredient) {
        // For a custom ingredient, logMissingTags sees zero values and getValues() is never
        // called. Other ingredients keep the original call.
        if (ingredient.isCustom()) {
            return new Ingredient.Value[0];
        }
        return ingredient.getValues();
    }
}
