package dev.prinenia.mixin.compat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Empty pseudo mixin naming JEI++ client classes as optional targets; it changes nothing in them.
 */
@Pseudo
@Mixin(
        targets = {
                "com.lingmu0.JeiPlusPlusMod.client.CreativeTabGridCompat",
                "com.lingmu0.JeiPlusPlusMod.client.CreativeTabGridCompat$CreativeTabInputHandler",
                "com.lingmu0.JeiPlusPlusMod.client.CreativeTabBar",
                "com.lingmu0.JeiPlusPlusMod.client.CreativeTabSelector",
                "com.lingmu0.JeiPlusPlusMod.client.IngredientListFeatures$GroupedIngredientElementHandler",
                "com.lingmu0.JeiPlusPlusMod.client.RecipeTreeFavorites$SyntheticElement",
                "com.lingmu0.JeiPlusPlusMod.client.RecipeTreeSidebarButton"
        },
        remap = false
)
public abstract class JeiPlusPlusClientClassMixin {
}
