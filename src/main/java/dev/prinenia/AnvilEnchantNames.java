/*
 * Gives a stack's hover-name text for debug logging, or an empty string whenever that text would
 * go unused.
 */
package dev.prinenia;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/// Skips building display names during anvil recipe scans.
public final class AnvilEnchantNames {
    private static final Logger TWE =
            LogManager.getLogger("tinkerswithenchants");

    private AnvilEnchantNames() {
    }

    public static String display(ItemStack stack) {
        // An empty string comes back for a null stack, while AnvilEnchantCache.active() is true,
        // or when debug is off for the tinkerswithenchants logger.
        if (stack == null || AnvilEnchantCache.active() || !TWE.isDebugEnabled()) {
            return "";
        }
        Component name = stack.getHoverName();
        return name == null ? "" : name.getString();
    }

}
