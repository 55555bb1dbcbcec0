// Stand-in for JEI (not the real mod): ingredient calls that survive a crashing ingredient.
package mezz.jei.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

public final class SafeIngredientUtil {
    private static final Set<IIngredientRenderer<?>> CRASHING_INGREDIENT_BATCH_RENDERERS;
    private static final Set<Object> CRASHING_INGREDIENT_RENDERERS;
    private static final Set<Object> CRASHING_INGREDIENT_TOOLTIPS;

    static {
        CRASHING_INGREDIENT_BATCH_RENDERERS = new HashSet<>();
        CRASHING_INGREDIENT_RENDERERS = new HashSet<>();
        CRASHING_INGREDIENT_TOOLTIPS = new HashSet<>();
    }

    private SafeIngredientUtil() {
    }

    /** The tooltip lines as plain text; an ingredient whose tooltip throws is logged once and gives none. */
    public static <T> List<String> getPlainTooltipForSearch(IIngredientManager ingredientManager, ITypedIngredient<T> typedIngredient) {
        IIngredientType<T> type = typedIngredient.getType();
        T ingredient = typedIngredient.getIngredient();
        Object uid = ingredientManager.getIngredientHelper(type).getUid(typedIngredient, UidContext.Ingredient);
        if (CRASHING_INGREDIENT_TOOLTIPS.contains(uid)) {
            return List.of();
        }
        try {
            List<Component> lines = ingredientManager.getIngredientRenderer(type).getTooltip(ingredient, TooltipFlag.NORMAL);
            List<String> strings = new ArrayList<>(lines.size());
            for (Component line : lines) {
                strings.add(line.getString());
            }
            return strings;
        } catch (RuntimeException | LinkageError e) {
            CRASHING_INGREDIENT_TOOLTIPS.add(uid);
            ErrorUtil.logIngredientCrash(e, "Caught an error getting an Ingredient's tooltip", ingredientManager, type, ingredient);
            return List.of();
        }
    }
}
