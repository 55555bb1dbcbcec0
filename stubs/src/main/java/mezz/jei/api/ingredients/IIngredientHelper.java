// Stand-in for JEI (not the real mod): what JEI needs to know about one ingredient type.
package mezz.jei.api.ingredients;

import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.resources.ResourceLocation;

/**
 * JEI's real helper also requires copyIngredient, which this stub does not declare.
 */
public interface IIngredientHelper<V> {
    IIngredientType<V> getIngredientType();

    String getDisplayName(V ingredient);

    Object getUid(V ingredient, UidContext context);

    default Object getUid(ITypedIngredient<V> typedIngredient, UidContext context) {
        return getUid(typedIngredient.getIngredient(), context);
    }

    default String getUniqueId(V ingredient, UidContext context) {
        return String.valueOf(getUid(ingredient, context));
    }

    default boolean hasSubtypes(V ingredient) {
        return false;
    }

    ResourceLocation getResourceLocation(V ingredient);

    default String getDisplayModId(V ingredient) {
        return getResourceLocation(ingredient).getNamespace();
    }

    default boolean isValidIngredient(V ingredient) {
        return true;
    }

    default boolean isIngredientOnServer(V ingredient) {
        return true;
    }

    String getErrorInfo(V ingredient);
}
