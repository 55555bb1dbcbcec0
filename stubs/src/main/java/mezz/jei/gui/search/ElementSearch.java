// Stand-in for JEI (not the real mod): the ingredient list's search over its prefixed indexes.
package mezz.jei.gui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.search.ISearchStorage;
import mezz.jei.api.search.ISearchStorageBuilder;
import mezz.jei.common.config.SearchMode;
import mezz.jei.common.search.CombinedSearchables;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.common.search.PrefixedSearchable;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;

public class ElementSearch {
    private final Map<Object, IListElement<?>> allElements;
    private PrefixInfo<IListElementInfo<?>, IListElement<?>> noPrefix;
    private CombinedSearchables<IListElement<?>> combinedSearchables = new CombinedSearchables<>();
    private Map<PrefixInfo<IListElementInfo<?>, IListElement<?>>, PrefixedSearchable<IListElementInfo<?>, IListElement<?>>> prefixedSearchables =
            new HashMap<>();
    private ElementPrefixParser elementPrefixParser;

    public ElementSearch(ElementPrefixParser elementPrefixParser) {
        this.allElements = new LinkedHashMap<>();
        this.elementPrefixParser = elementPrefixParser;
        this.noPrefix = ElementPrefixParser.NO_PREFIX;
    }

    public void update(Collection<IListElementInfo<?>> updated, Set<ElementSearchIndex> needsRebuild,
                       Collection<IListElementInfo<?>> infos) {
        updateExistingIndexes(updated, needsRebuild);
        for (ElementSearchIndex searchIndex : needsRebuild) {
            rebuildSearchIndex(searchIndex, infos);
        }
        updateCombinedSearchables();
    }

    public void rebuildSearchIndexes(Set<ElementSearchIndex> searchIndexes, Collection<IListElementInfo<?>> elementInfos) {
        for (ElementSearchIndex searchIndex : searchIndexes) {
            rebuildSearchIndex(searchIndex, elementInfos);
        }
        updateCombinedSearchables();
    }

    /** Records the elements and adds their strings to the indexes that exist and are not rebuilt anyway. */
    private void updateExistingIndexes(Collection<IListElementInfo<?>> elements, Set<ElementSearchIndex> indexesToRebuild) {
        for (IListElementInfo<?> info : elements) {
            allElements.put(info.getUid(), info.getElement());
        }
        for (PrefixedSearchable<IListElementInfo<?>, IListElement<?>> searchable : prefixedSearchables.values()) {
            ISearchStorage<IListElement<?>> storage = searchable.getSearchStorage();
            for (IListElementInfo<?> info : elements) {
                for (String string : searchable.getPrefixInfo().getStrings(info)) {
                    putIfNotBlank(storage, string, info.getElement());
                }
            }
        }
    }

    private static <T> void putIfNotBlank(ISearchStorage<T> searchStorage, String string, T value) {
        if (!string.isBlank()) {
            searchStorage.put(string.trim(), value);
        }
    }

    private void rebuildSearchIndex(ElementSearchIndex searchIndex, Collection<IListElementInfo<?>> elementInfos) {
        PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo = elementPrefixParser.getPrefixInfo(searchIndex);
        prefixedSearchables.put(prefixInfo, createSearchable(prefixInfo, elementInfos));
    }

    private static PrefixedSearchable<IListElementInfo<?>, IListElement<?>> createSearchable(
            PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo, Collection<IListElementInfo<?>> elementInfos) {
        ISearchStorageBuilder<IListElement<?>> builder = prefixInfo.createStorageBuilder();
        for (IListElementInfo<?> info : elementInfos) {
            for (String string : prefixInfo.getStrings(info)) {
                if (!string.isBlank()) {
                    builder.put(string.trim(), info.getElement());
                }
            }
        }
        return new PrefixedSearchable<>(builder.build(), prefixInfo);
    }

    private void updateCombinedSearchables() {
        CombinedSearchables<IListElement<?>> combined = new CombinedSearchables<>();
        for (PrefixedSearchable<IListElementInfo<?>, IListElement<?>> searchable : prefixedSearchables.values()) {
            if (searchable.getMode() == SearchMode.ENABLED) {
                combined.addSearchable(searchable);
            }
        }
        combinedSearchables = combined;
    }

    public Set<IListElement<?>> getSearchResults(ElementPrefixParser.TokenInfo tokenInfo) {
        Set<IListElement<?>> elements = Collections.newSetFromMap(new IdentityHashMap<>());
        if (tokenInfo.token().isEmpty()) {
            return elements;
        }
        PrefixedSearchable<IListElementInfo<?>, IListElement<?>> searchable = prefixedSearchables.get(tokenInfo.prefixInfo());
        if (tokenInfo.prefixInfo() == noPrefix || searchable == null || searchable.getMode() == SearchMode.DISABLED) {
            combinedSearchables.getSearchResults(tokenInfo.token(), elements::addAll);
        } else {
            searchable.getSearchResults(tokenInfo.token(), elements::addAll);
        }
        return elements;
    }

    @SuppressWarnings("unchecked")
    public <T> IListElement<T> findElement(ITypedIngredient<T> ingredient, IIngredientHelper<T> ingredientHelper) {
        IListElement<?> element = allElements.get(ingredientHelper.getUid(ingredient, UidContext.Ingredient));
        return element != null && element.getTypedIngredient().getType().equals(ingredient.getType()) ? (IListElement<T>) element : null;
    }

    public Collection<IListElement<?>> getAllIngredients() {
        return new ArrayList<>(allElements.values());
    }
}
