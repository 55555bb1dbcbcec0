// Stand-in for JEI (not the real mod): a set of ingredients keyed by their uid.
package mezz.jei.library.ingredients;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.subtypes.UidContext;

public class IngredientSet<V> extends AbstractSet<V> {
    private final IIngredientHelper<V> ingredientHelper;
    private final Map<Object, V> ingredients = new LinkedHashMap<>();
    private final UidContext context;

    public IngredientSet(IIngredientHelper<V> ingredientHelper, UidContext context) {
        this.ingredientHelper = ingredientHelper;
        this.context = context;
    }

    private Object getUid(V ingredient) {
        return ingredientHelper.getUid(ingredient, context);
    }

    @Override
    public boolean add(V ingredient) {
        Object uid = getUid(ingredient);
        return uid != null && ingredients.put(uid, ingredient) == null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object value) {
        Object uid = getUid((V) value);
        return uid != null && ingredients.remove(uid) != null;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean modified = false;
        for (Object o : c) {
            modified |= remove(o);
        }
        return modified;
    }

    @Override
    public boolean contains(Object o) {
        Class<? extends V> ingredientClass = ingredientHelper.getIngredientType().getIngredientClass();
        if (!ingredientClass.isInstance(o)) {
            return false;
        }
        Object uid = getUid(ingredientClass.cast(o));
        return uid != null && ingredients.containsKey(uid);
    }

    public Optional<V> getByLegacyUid(String uid) {
        for (V ingredient : ingredients.values()) {
            if (uid.equals(ingredientHelper.getUniqueId(ingredient, context))) {
                return Optional.of(ingredient);
            }
        }
        return Optional.empty();
    }

    @Override
    public void clear() {
        ingredients.clear();
    }

    @Override
    public Iterator<V> iterator() {
        return ingredients.values().iterator();
    }

    @Override
    public int size() {
        return ingredients.size();
    }
}
