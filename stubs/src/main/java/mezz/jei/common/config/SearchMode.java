// Stand-in for JEI (not the real mod): how a prefixed search index takes part in search.
package mezz.jei.common.config;

public enum SearchMode {
    ENABLED, REQUIRE_PREFIX, DISABLED
}
