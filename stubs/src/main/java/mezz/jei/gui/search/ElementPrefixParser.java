// Stand-in for JEI (not the real mod): maps search indexes and token prefixes to their PrefixInfo.
package mezz.jei.gui.search;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import mezz.jei.common.config.SearchMode;
import mezz.jei.common.search.LuceneSearchStorage;
import mezz.jei.common.search.PrefixInfo;
import mezz.jei.gui.ingredients.IListElement;
import mezz.jei.gui.ingredients.IListElementInfo;

public class ElementPrefixParser {
    /** The prefix of a token typed without one; it is searched in every enabled index. */
    public static final PrefixInfo<IListElementInfo<?>, IListElement<?>> NO_PREFIX =
            new PrefixInfo<>('\0', () -> SearchMode.ENABLED, IListElementInfo::getNames, LuceneSearchStorage::new);

    private final Map<ElementSearchIndex, PrefixInfo<IListElementInfo<?>, IListElement<?>>> byIndex =
            new EnumMap<>(ElementSearchIndex.class);

    public ElementPrefixParser() {
        add(ElementSearchIndex.NAMES_AND_ALIASES, '\0', SearchMode.ENABLED, IListElementInfo::getNames);
        add(ElementSearchIndex.MOD_NAME, '@', SearchMode.REQUIRE_PREFIX, IListElementInfo::getModNames);
        add(ElementSearchIndex.TOOLTIP, '#', SearchMode.ENABLED, IListElementInfo::getTooltipStrings);
    }

    private void add(ElementSearchIndex index, char prefix, SearchMode mode,
                     Function<IListElementInfo<?>, Collection<String>> strings) {
        byIndex.put(index, new PrefixInfo<>(prefix, () -> mode, strings, LuceneSearchStorage::new));
    }

    PrefixInfo<IListElementInfo<?>, IListElement<?>> getPrefixInfo(ElementSearchIndex searchIndex) {
        return byIndex.get(searchIndex);
    }

    /** A token starting with a known prefix searches that index alone; other tokens search every enabled index. */
    public Optional<TokenInfo> parseToken(String token) {
        if (token.isEmpty()) {
            return Optional.empty();
        }
        for (PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo : byIndex.values()) {
            if (prefixInfo.getPrefix() != 0 && token.charAt(0) == prefixInfo.getPrefix()) {
                return Optional.of(new TokenInfo(token.substring(1), prefixInfo));
            }
        }
        return Optional.of(new TokenInfo(token, NO_PREFIX));
    }

    public record TokenInfo(String token, PrefixInfo<IListElementInfo<?>, IListElement<?>> prefixInfo) {
    }
}
