package dev.prinenia.mixin.load;

import mezz.jei.common.util.ErrorUtil;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty mixin; it makes no changes to {@link ErrorUtil}.
 */
@Mixin(value = ErrorUtil.class, remap = false)
public abstract class ErrorUtilMixin {
}
