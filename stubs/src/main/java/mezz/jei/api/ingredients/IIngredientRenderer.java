// Stand-in for JEI (not the real mod): draws an ingredient; here only its tooltip lines.
package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

public interface IIngredientRenderer<T> {
    List<Component> getTooltip(T ingredient, TooltipFlag tooltipFlag);
}
