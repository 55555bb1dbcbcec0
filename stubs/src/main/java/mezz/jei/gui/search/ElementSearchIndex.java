// Stand-in for JEI (not the real mod): the search indexes kept for the ingredient list.
package mezz.jei.gui.search;

public enum ElementSearchIndex {
    NAMES_AND_ALIASES, MOD_NAME, TOOLTIP
}
