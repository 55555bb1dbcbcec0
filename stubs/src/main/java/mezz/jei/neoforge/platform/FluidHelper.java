// Stand-in for JEI (not the real mod): JEI's access to NeoForge fluid stacks.
package mezz.jei.neoforge.platform;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidHelper {
    public void getTooltip(List<Component> tooltip, FluidStack ingredient, TooltipFlag tooltipFlag) {
        tooltip.add(Component.literal(ingredient.getAmount() + " mB"));
    }
}
