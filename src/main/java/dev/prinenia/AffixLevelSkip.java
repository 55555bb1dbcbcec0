/*
 * Treats a stack as plain when it is null, its m_41783_ tag is null, or that tag has no
 * "affix_data" key.
 */
package dev.prinenia;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/// Tells whether a stack carries no affix data.
public final class AffixLevelSkip {
    private AffixLevelSkip() {}

    public static boolean plain(ItemStack stack) {
        if (stack == null) {
            return true;
        }
        CompoundTag tag = stack.m_41783_();
        return tag == null || !tag.m_128441_("affix_data");
    }
}
