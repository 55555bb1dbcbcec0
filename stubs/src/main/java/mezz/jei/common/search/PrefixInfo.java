// Stand-in for JEI (not the real mod): one search prefix, its mode, storage and strings per element.
package mezz.jei.common.search;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

import mezz.jei.api.search.ISearchStorageBuilder;
import mezz.jei.common.config.SearchMode;

public class PrefixInfo<T, U> {
    private final char prefix;
    private final Supplier<SearchMode> modeSupplier;
    private final Function<T, Collection<String>> strings;
    private final Supplier<ISearchStorageBuilder<U>> storageBuilder;

    public PrefixInfo(char prefix, Supplier<SearchMode> modeSupplier, Function<T, Collection<String>> strings,
                      Supplier<ISearchStorageBuilder<U>> storageBuilder) {
        this.prefix = prefix;
        this.modeSupplier = modeSupplier;
        this.strings = strings;
        this.storageBuilder = storageBuilder;
    }

    public char getPrefix() {
        return prefix;
    }

    public SearchMode getMode() {
        return modeSupplier.get();
    }

    public ISearchStorageBuilder<U> createStorageBuilder() {
        return storageBuilder.get();
    }

    public Collection<String> getStrings(T element) {
        return strings.apply(element);
    }

    @Override
    public String toString() {
        return prefix == 0 ? "PrefixInfo{none}" : "PrefixInfo{" + prefix + "}";
    }
}
