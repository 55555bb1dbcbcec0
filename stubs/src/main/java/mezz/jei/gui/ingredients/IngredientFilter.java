// Stand-in for JEI (not the real mod): the ingredient list and its filter text, searched through ElementSearch.
package mezz.jei.gui.ingredients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.ingredients.TypedIngredient;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.ElementSearch;
import mezz.jei.gui.search.ElementSearchIndex;

public class IngredientFilter implements IIngredientFilter {
    private final ElementPrefixParser elementPrefixParser = new ElementPrefixParser();
    private final ElementSearch elementSearch = new ElementSearch(elementPrefixParser);
    private String filterText = "";

    public IngredientFilter(IIngredientManager ingredientManager) {
        List<IListElementInfo<?>> infos = new ArrayList<>();
        for (IIngredientType<?> type : ingredientManager.getRegisteredIngredientTypes()) {
            addInfos(infos, type, ingredientManager);
        }
        elementSearch.update(infos, EnumSet.allOf(ElementSearchIndex.class), infos);
    }

    private static <V> void addInfos(List<IListElementInfo<?>> infos, IIngredientType<V> type, IIngredientManager ingredientManager) {
        IIngredientHelper<V> helper = ingredientManager.getIngredientHelper(type);
        for (V ingredient : ingredientManager.getAllIngredients(type)) {
            ITypedIngredient<V> typed = TypedIngredient.createAndFilterInvalid(helper, type, ingredient, false);
            if (typed != null) {
                infos.add(new ListElementInfo<>(typed, ingredientManager));
            }
        }
    }

    @Override
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public String getFilterText() {
        return filterText;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType) {
        List<T> ingredients = new ArrayList<>();
        for (IListElement<?> element : getElements()) {
            if (element.getTypedIngredient().getType().equals(ingredientType)) {
                ingredients.add((T) element.getTypedIngredient().getIngredient());
            }
        }
        return ingredients;
    }

    /** Every element matching all of the filter's tokens, in list order. */
    public List<IListElement<?>> getElements() {
        Collection<IListElement<?>> all = elementSearch.getAllIngredients();
        Set<IListElement<?>> matches = null;
        // Tokens are split on whitespace and every token must match; this stub has no handling of
        // "-" exclusion, "|" alternatives or quoted phrases, which JEI's search supports.
        for (String token : filterText.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            ElementPrefixParser.TokenInfo tokenInfo = elementPrefixParser.parseToken(token).orElse(null);
            if (tokenInfo == null) {
                continue;
            }
            Set<IListElement<?>> found = elementSearch.getSearchResults(tokenInfo);
            if (matches == null) {
                matches = found;
            } else {
                matches.retainAll(found);
            }
        }
        List<IListElement<?>> elements = new ArrayList<>();
        for (IListElement<?> element : all) {
            if (matches == null || matches.contains(element)) {
                elements.add(element);
            }
        }
        return elements;
    }
}
