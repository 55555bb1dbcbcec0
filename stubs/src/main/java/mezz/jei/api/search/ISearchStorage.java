// Stand-in for JEI (not the real mod): a store of search strings mapped to values.
package mezz.jei.api.search;

import java.util.Collection;
import java.util.function.Consumer;

public interface ISearchStorage<T> {
    void put(String key, T value);

    void getSearchResults(String token, Consumer<Collection<T>> resultsConsumer);
}
