/*
 * Declares an empty mixin on JEI's GuiTextFieldFilter, adding no members.
 */
package dev.prinenia.mixin.startup;

import mezz.jei.gui.input.GuiTextFieldFilter;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = GuiTextFieldFilter.class, remap = false)
public abstract class GuiTextFieldFilterMixin {
}
