// Stand-in for JEI (not the real mod): the searchables an unprefixed token is looked up in.
package mezz.jei.common.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class CombinedSearchables<U> {
    private final List<PrefixedSearchable<?, U>> searchables = new ArrayList<>();

    public void addSearchable(PrefixedSearchable<?, U> searchable) {
        searchables.add(searchable);
    }

    public void getSearchResults(String token, Consumer<Collection<U>> resultsConsumer) {
        for (PrefixedSearchable<?, U> searchable : searchables) {
            searchable.getSearchResults(token, resultsConsumer);
        }
    }
}
