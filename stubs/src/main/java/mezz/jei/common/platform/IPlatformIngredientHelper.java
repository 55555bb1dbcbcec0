// Stand-in for JEI (not the real mod): ingredient lookups that differ between loaders.
package mezz.jei.common.platform;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public interface IPlatformIngredientHelper {
    Iterable<Holder<Item>> getSupportedItems(Holder<Enchantment> enchantment);
}
