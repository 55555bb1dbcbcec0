/*
 * Empty priority-1 mixin on JEI's RecipeCategoryTab; it adds no members.
 */
package dev.prinenia.mixin.local;

import mezz.jei.gui.recipes.RecipeCategoryTab;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = RecipeCategoryTab.class, priority = 1, remap = false)
public interface RecipeCategoryTabLocalSlotsMixin {
}
