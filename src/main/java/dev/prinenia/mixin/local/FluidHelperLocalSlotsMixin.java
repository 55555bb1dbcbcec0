/*
 * Empty priority-1 mixin on JEI's FluidHelper; it adds no members.
 */
package dev.prinenia.mixin.local;

import mezz.jei.neoforge.platform.FluidHelper;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = FluidHelper.class, priority = 1, remap = false)
public interface FluidHelperLocalSlotsMixin {
}
