package dev.prinenia.mixin.compat;

import com.lingmu0.JeiPlusPlusMod.client.RecipeTreeFavorites;

import mezz.jei.common.Internal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Bookmark column count: the laid-out count when there is one, otherwise JEI's bookmark list
 * config, otherwise 9.
 */
@Mixin(value = RecipeTreeFavorites.class, remap = false)
public abstract class RecipeTreeFavoritesMixin {

    @Shadow
    private static int laidOutBookmarkColumns() {
        throw new AssertionError();
    }

    @Overwrite
    private static int bookmarkColumns() {
        int laidOut = laidOutBookmarkColumns();
        // Zero or less means no layout has been computed yet.
        if (laidOut > 0) {
            return laidOut;
        }
        // Read the configured maximum reflectively, since the accessor's name and shape vary.
        int fallback = 9;
        try {
            Object config = Internal.getClientConfigs().getBookmarkListConfig();
            Object value;
            try {
                value = config.getClass().getMethod("getMaxColumns").invoke(config);
            } catch (ReflectiveOperationException ignored) {
                // Fallback accessor; its result may be a wrapper, which getValue unwraps.
                value = config.getClass().getMethod("maxColumns").invoke(config);
                try {
                    value = value.getClass().getMethod("getValue").invoke(value);
                } catch (ReflectiveOperationException notWrapped) {
                    // The accessor already returned the plain value.
                }
            }
            // Clamped to at least 1: a configured 0 or -3 gives 1, and a non-number gives 9.
            return value instanceof Number number ? Math.max(1, number.intValue()) : fallback;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return fallback;
        }
    }
}
