// Stand-in for JEI (not the real mod): the registered subtype interpreters of items.
package mezz.jei.api.ingredients.subtypes;

import net.minecraft.world.item.ItemStack;

public interface ISubtypeManager {
    boolean hasSubtypes(ItemStack stack);

    /** Null when the stack's item has no subtypes. */
    Object getSubtypeInfo(ItemStack stack, UidContext context);
}
