// Stand-in for JEI (not the real mod): collects search strings, then builds the storage.
package mezz.jei.api.search;

public interface ISearchStorageBuilder<T> {
    void put(String key, T value);

    ISearchStorage<T> build();
}
