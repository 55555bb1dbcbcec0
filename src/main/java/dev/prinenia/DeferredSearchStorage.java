package dev.prinenia;

import java.util.Collection;
import java.util.function.Consumer;

import mezz.jei.api.search.ISearchStorage;

/**
 * A search storage that stores nothing and returns no results. {@link #supportsDeletion()}
 * returns {@code false}.
 */
public final class DeferredSearchStorage<T> implements ISearchStorage<T> {

    /**
     * One instance serves every element type. The unchecked cast in get() holds because no T is
     * ever stored or returned.
     */
    private static final DeferredSearchStorage<Object> EMPTY = new DeferredSearchStorage<>();

    private DeferredSearchStorage() { }

    @SuppressWarnings("unchecked")
    public static <T> ISearchStorage<T> get() {
        return (ISearchStorage<T>) EMPTY;
    }

    /**
     * The consumer is never called, so callers receive no collection at all, not even an empty
     * one.
     */
    public void getSearchResults(String token, Consumer<Collection<T>> resultsConsumer) {
        // no results: nothing is stored
    }

    public void getAllElements(Consumer<Collection<T>> resultsConsumer) {
        // no elements: nothing is stored
    }

    @Override
    public void put(String key, T value) {
        // values are discarded
    }

    public boolean supportsDeletion() {
        return false;
    }

    public String statistics() {
        return "deferred";
    }
}
