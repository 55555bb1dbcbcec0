// Stand-in for Supplementaries (not the real mod): the display stacks of its special recipes.
package net.mehvahdjukaar.supplementaries.common.items.crafting;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SpecialRecipeDisplays {
    /** The dyed sack of each colour; a colour whose sack is not registered has none. */
    public static final Map<DyeColor, Item> SACKS = new EnumMap<>(DyeColor.class);

    private SpecialRecipeDisplays() {
    }

    /** One output per dye colour for the sack colouring recipe. */
    public static List<ItemStack> makeSackColoringRecipes() {
        List<ItemStack> outputs = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) {
            Item sack = SACKS.get(color);
            outputs.add(sack.getDefaultInstance());
        }
        return outputs;
    }
}
