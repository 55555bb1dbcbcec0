/*
 * Makes JEI's ElementSearch usable under locks and lets the load postpone every index but names
 * and aliases. Two monitors guard the shared state: the synchronized allElements map and
 * RuntimeIngredientUpdates.SEARCH_LOCK. Wherever both are held, allElements is taken first, and
 * token inserts take SEARCH_LOCK alone. Indexes are built through jeiAsyncBuildIndex, which either
 * calls SearchIndexBuild.create or, while JeiLoadProgress defers heavy search, returns a
 * placeholder and queues a task. That task later calls rebuildSearchIndexes to install the real
 * indexes. Search reads, updates and installs all run under both locks.
 */
package dev.prinenia.mixin.search;

import dev.prinenia.DeferredSearchStorage;
import dev.prinenia.JeiLoadProgress;
import dev.prinenia.RuntimeIngredientUpdates;
import dev.prinenia.SearchIndexBuild;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.search.ISearchStorage;
import mezz.jei.common.config.SearchMode;
import mezz.jei.common.search.CombinedSearchables;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.common.search.PrefixedSearchable;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;
import mezz.jei.gui.search.ElementPrefixParser;
import mezz.jei.gui.search.ElementSearch;
import mezz.jei.gui.search.ElementSearchIndex;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ElementSearch.class, remap = false)
public abstract class ElementSearchMixin {
    private static final Logger JEI_ASYNC_LOGGER = LogManager.getLogger(ElementSearchMixin.class);
    /**
     * Rebuilds that take at least this many milliseconds are logged at info; faster ones are not
     * logged.
     */
    private static final long JEI_ASYNC_TIMING_THRESHOLD_MILLIS = 25L;

    /**
     * Mutable so the constructor redirect can store a synchronized wrapper instead of JEI's map.
     */
    @Shadow
    @Final
    @Mutable
    private Map<Object, IListElement<?>> allElements;

    @Shadow
    private PrefixInfo<IListElementInfo<?>, IListElement<?>> noPrefix;

    @Shadow
    private CombinedSearchables<IListElement<?>> combinedSearchables;

    @Shadow
    private Map<PrefixInfo<IListElementInfo<?>, IListElement<?>>, PrefixedSearchable<IListElementInfo<?>, IListElement<?>>> prefixedSearchables;

    @Shadow
    private ElementPrefixParser elementPrefixParser;

    /**
     * Indexes given a placeholder while the load defers heavy search.
     */
    @Unique
    private final Set<ElementSearchIndex> prinenia$deferredIndexes = EnumSet.noneOf(ElementSearchIndex.class);

    @Shadow
    private void updateCombinedSearchables() {
        // Shadow stub; the real JEI method runs in its place.
        throw new AssertionError();
    }

    @Shadow
    private void updateExistingIndexes(Collection<IListElementInfo<?>> elements, Set<ElementSearchIndex> indexesToRebuild) {
        throw new AssertionError();
    }

    /**
     * Replaces the constructor's PUTFIELD. The synchronized map's own monitor is the
     * outer lock used below.
     */
    @Redirect(
            method = "<init>",
            at = @At(value = "FIELD", target = "Lmezz/jei/gui/search/ElementSearch;allElements:Ljava/util/Map;", opcode = Opcodes.PUTFIELD)
    )
    private void prinenia$synchronizedAllElements(ElementSearch instance, Map<Object, IListElement<?>> map) {
        // Collections.synchronizedMap locks on the wrapper itself, so single map calls and the
        // synchronized (allElements) blocks below exclude each other.
        this.allElements = Collections.synchronizedMap(map);
    }

    /**
     * Builds one index and stores it, skipping an index with no prefix; update calls it while
     * already holding both locks, so it takes none itself.
     */
    @Overwrite
    private void rebuildSearchIndex(ElementSearchIndex searchIndex, Collection<IListElementInfo<?>> elementInfos) {
        final PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo =
                ((ElementPrefixParserInvoker) this.elementPrefixParser).prinenia$invokeGetPrefixInfo(searchIndex);
        if (prefixInfo == null) {
            return;
        }
        // Under deferral, a non-names index stores a placeholder here and is queued for a later
        // rebuild.
        this.prefixedSearchables.put(prefixInfo, jeiAsyncBuildIndex(searchIndex, prefixInfo, elementInfos));
    }

    /**
     * Each token insert into a search storage is made under SEARCH_LOCK, so it is serialized with
     * the locked reads and installs in this class.
     */
    @Redirect(
            method = "putIfNotBlank(Lmezz/jei/api/search/ISearchStorage;Ljava/lang/String;Ljava/lang/Object;)V",
            at = @At(value = "INVOKE", target = "Lmezz/jei/api/search/ISearchStorage;put(Ljava/lang/String;Ljava/lang/Object;)V")
    )
    private static void prinenia$putSearch(ISearchStorage<Object> searchStorage, String token, Object ingredientUid) {
        synchronized (RuntimeIngredientUpdates.SEARCH_LOCK) {
            searchStorage.put(token, ingredientUid);
        }
    }

    /**
     * JEI's own searchable construction goes through SearchIndexBuild.create, the same builder
     * used for indexes that are not deferred.
     */
    @Overwrite
    private static PrefixedSearchable<IListElementInfo<?>, IListElement<?>> createSearchable(
            PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
            Collection<IListElementInfo<?>> elementInfos) {
        return SearchIndexBuild.create(prefixInfo, elementInfos);
    }

    private PrefixedSearchable<IListElementInfo<?>, IListElement<?>> jeiAsyncBuildIndex(
            ElementSearchIndex searchIndex,
            PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo,
            Collection<IListElementInfo<?>> elementInfos) {
        // While heavy search is deferred, only the names index is built now; the others get a placeholder storage.
        if (JeiLoadProgress.isDeferringHeavySearch() && searchIndex != ElementSearchIndex.NAMES_AND_ALIASES) {
            // Records the index and queues a rebuild task with the load.
            prinenia$deferIndex(searchIndex, elementInfos);
            // Pairs the DeferredSearchStorage placeholder with the real prefix, so that prefix's
            // slot is filled until a rebuild replaces it.
            return new PrefixedSearchable<>(DeferredSearchStorage.get(), prefixInfo);
        }
        return SearchIndexBuild.create(prefixInfo, elementInfos);
    }

    /**
     * Hands the load one task that rebuilds every index deferred so far, over the same elements.
     */
    @Unique
    private void prinenia$deferIndex(ElementSearchIndex searchIndex, Collection<IListElementInfo<?>> elementInfos) {
        Set<ElementSearchIndex> deferred;
        synchronized (this.prinenia$deferredIndexes) {
            this.prinenia$deferredIndexes.add(searchIndex);
            // The copy is taken under the lock so each task holds a fixed set; after index A and
            // then B are deferred, the second task covers both A and B.
            deferred = EnumSet.copyOf(this.prinenia$deferredIndexes);
        }
        // The task runs rebuildSearchIndexes with these elementInfos; each index goes through
        // jeiAsyncBuildIndex again, so it is built for real only once deferral has ended and is
        // deferred again otherwise.
        JeiLoadProgress.deferHeavySearch(() -> this.rebuildSearchIndexes(deferred, elementInfos));
    }

    /**
     * Builds every requested prefix index outside the locks, then installs the finished ones together
     * under the search locks. An index that fails to build is logged and left as it was.
     */
    @Overwrite
    public void rebuildSearchIndexes(Set<ElementSearchIndex> searchIndexes, Collection<IListElementInfo<?>> elementInfos) {
        long startNanos = System.nanoTime();
        // indexes, prefixes and built stay aligned by position; prefixes and built may hold null.
        List<ElementSearchIndex> indexes = new ArrayList<>(searchIndexes);
        List<PrefixInfo<IListElementInfo<?>, IListElement<?>>> prefixes = new ArrayList<>(indexes.size());
        List<PrefixedSearchable<IListElementInfo<?>, IListElement<?>>> built = new ArrayList<>(indexes.size());
        for (ElementSearchIndex searchIndex : indexes) {
            PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo =
                    ((ElementPrefixParserInvoker) this.elementPrefixParser).prinenia$invokeGetPrefixInfo(searchIndex);
            // A null prefix is still added, keeping the three lists the same length.
            prefixes.add(prefixInfo);
            PrefixedSearchable<IListElementInfo<?>, IListElement<?>> searchable = null;
            if (prefixInfo != null) {
                try {
                    searchable = jeiAsyncBuildIndex(searchIndex, prefixInfo, elementInfos);
                } catch (Throwable throwable) {
                    JEI_ASYNC_LOGGER.warn("prinenia: search index for prefix {} was not rebuilt", prefixInfo, throwable);
                }
            }
            built.add(searchable);
        }
        // Builds ran without locks; only the install step holds allElements and then SEARCH_LOCK,
        // the same order as update and getSearchResults.
        synchronized (this.allElements) {
            synchronized (RuntimeIngredientUpdates.SEARCH_LOCK) {
                for (int i = 0; i < indexes.size(); i++) {
                    PrefixedSearchable<IListElementInfo<?>, IListElement<?>> searchable = built.get(i);
                    if (searchable != null) {
                        this.prefixedSearchables.put(prefixes.get(i), searchable);
                    }
                }
                // Called once, after all the installs and inside the same locks.
                this.updateCombinedSearchables();
            }
        }
        // Integer division truncates, so 25.9 ms of work counts as 25 and is logged, while 24.99
        // ms counts as 24 and is not.
        long elapsedMillis = (System.nanoTime() - startNanos) / 1_000_000L;
        if (elapsedMillis >= JEI_ASYNC_TIMING_THRESHOLD_MILLIS) {
            JEI_ASYNC_LOGGER.info(
                    "Search indexes for {} prefixes built in {} ms over {} ingredients (ingredients divided across workers)",
                    indexes.size(),
                    elapsedMillis,
                    elementInfos.size()
            );
        }
    }

    /**
     * Incremental updates and rebuilds both run inside one hold of both locks, so no search runs
     * between them.
     */
    @Overwrite
    public void update(
            Collection<IListElementInfo<?>> updated,
            Set<ElementSearchIndex> needsRebuild,
            Collection<IListElementInfo<?>> infos) {
        synchronized (this.allElements) {
            synchronized (RuntimeIngredientUpdates.SEARCH_LOCK) {
                // A fresh copy, so updateExistingIndexes can add to it without touching the
                // caller's needsRebuild set.
                Set<ElementSearchIndex> indexesToRebuild = EnumSet.noneOf(ElementSearchIndex.class);
                indexesToRebuild.addAll(needsRebuild);
                if (!updated.isEmpty()) {
                    this.updateExistingIndexes(updated, indexesToRebuild);
                }
                if (!indexesToRebuild.isEmpty()) {
                    try {
                        for (ElementSearchIndex searchIndex : indexesToRebuild) {
                            this.rebuildSearchIndex(searchIndex, infos);
                        }
                    } finally {
                        // Runs even if a rebuild throws, so the indexes already rebuilt in the
                        // loop are still combined.
                        this.updateCombinedSearchables();
                    }
                }
            }
        }
    }

    @Overwrite
    public Set<IListElement<?>> getSearchResults(ElementPrefixParser.TokenInfo tokenInfo) {
        String token = tokenInfo.token();
        // An empty token returns an immutable empty set without taking any lock.
        if (token.isEmpty()) {
            return Set.of();
        }

        synchronized (this.allElements) {
            synchronized (RuntimeIngredientUpdates.SEARCH_LOCK) {
                // Identity-based, so elements are deduplicated by reference rather than by equals.
                Set<IListElement<?>> elements = Collections.newSetFromMap(new IdentityHashMap<>());
                PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo = tokenInfo.prefixInfo();
                // A reference comparison: only the parser's own noPrefix instance searches the
                // combined indexes directly.
                if (prefixInfo == this.noPrefix) {
                    this.combinedSearchables.getSearchResults(token, elements::addAll);
                } else {
                    PrefixedSearchable<IListElementInfo<?>, IListElement<?>> searchable = this.prefixedSearchables.get(prefixInfo);
                    // A prefix with no searchable, or one whose mode is DISABLED, falls back to
                    // searching the combined indexes.
                    if (searchable == null || searchable.getMode() == SearchMode.DISABLED) {
                        this.combinedSearchables.getSearchResults(token, elements::addAll);
                    } else {
                        searchable.getSearchResults(token, elements::addAll);
                    }
                }
                return elements;
            }
        }
    }

    @Overwrite
    public <T> IListElement<T> findElement(ITypedIngredient<T> ingredient, IIngredientHelper<T> ingredientHelper) {
        // The uid taken in UidContext.Ingredient is the key used for allElements.
        Object uid = ingredientHelper.getUid(ingredient, UidContext.Ingredient);

        IListElement<?> existingElement;
        // Only the map read is locked; the type check below runs outside the lock.
        synchronized (this.allElements) {
            existingElement = this.allElements.get(uid);
        }
        // A matching uid with a different ingredient type still yields null.
        if (existingElement != null && existingElement.getTypedIngredient().getType().equals(ingredient.getType())) {
            @SuppressWarnings("unchecked")
            IListElement<T> result = (IListElement<T>) existingElement;
            return result;
        }
        return null;
    }

    @Overwrite
    public Collection<IListElement<?>> getAllIngredients() {
        synchronized (this.allElements) {
            // Iterating a synchronized map's values needs the map's monitor, so the copy is made
            // under the lock and the caller gets a list it can use without it.
            return new ArrayList<>(this.allElements.values());
        }
    }
}
