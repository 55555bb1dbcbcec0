// Stand-in for Astral Sorcery (not the real mod): adds an item's data components to its tooltip.
package hellfirepvp.astralsorcery.common.event.handler;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class TooltipEventHandler {
    private TooltipEventHandler() {
    }

    /** Names each component the stack carries. */
    public static void addComponentTooltip(ItemStack stack, List<Component> tooltip) {
        BuiltInRegistries.DATA_COMPONENT_TYPE.forEach(type -> {
            String name = type.toString();
            if (stack.has(type)) {
                tooltip.add(Component.literal(name));
            }
        });
    }
}
