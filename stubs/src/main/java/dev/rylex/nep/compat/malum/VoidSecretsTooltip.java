// Stand-in for NEP (not the real mod): the tooltip listing what Malum's void recipes turn an item into.
package dev.rylex.nep.compat.malum;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class VoidSecretsTooltip {
    private VoidSecretsTooltip() {
    }

    /** The results of the given void recipes that are worth listing. */
    public static List<ItemStack> scan(List<ItemStack> recipeResults) {
        List<ItemStack> secrets = new ArrayList<>();
        for (ItemStack result : recipeResults) {
            if (!result.isEmpty()) {
                secrets.add(result);
            }
        }
        return secrets;
    }
}
