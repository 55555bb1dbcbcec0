// Stand-in for JEI (not the real mod): the registered ingredient types, in registration order.
package mezz.jei.library.ingredients;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;

public class RegisteredIngredients {
    private final Map<IIngredientType<?>, IngredientInfo<?>> infos = new LinkedHashMap<>();

    public RegisteredIngredients(List<IngredientInfo<?>> ingredientInfos) {
        for (IngredientInfo<?> info : ingredientInfos) {
            infos.put(info.getIngredientType(), info);
        }
    }

    @SuppressWarnings("unchecked")
    public <V> IngredientInfo<V> getIngredientInfo(IIngredientType<V> ingredientType) {
        IngredientInfo<?> info = infos.get(ingredientType);
        if (info == null) {
            throw new IllegalArgumentException("Unknown ingredient type: " + ingredientType.getIngredientClass().getName());
        }
        return (IngredientInfo<V>) info;
    }

    public Collection<IIngredientType<?>> getIngredientTypes() {
        return List.copyOf(infos.keySet());
    }
}
