// Stand-in for Minecraft (not the real game): registers the built-in content once.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        // Touching each holder class runs its registrations, blocks before the items that place them.
        Object[] loaded = {DataComponents.DAMAGE, Fluids.WATER, Blocks.AIR, Items.AIR, RecipeType.CRAFTING,
                RecipeSerializer.SHAPED_RECIPE, CreativeModeTabs.TOOLS_AND_UTILITIES};
        Language.getInstance().put("container.crafting", "Crafting");
        Language.getInstance().put("container.inventory", "Inventory");
    }
}
