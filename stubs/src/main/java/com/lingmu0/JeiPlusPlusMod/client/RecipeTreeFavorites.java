// Stand-in for JEI++ (not the real mod): recipe-tree favorites shown in JEI's bookmark grid.
package com.lingmu0.JeiPlusPlusMod.client;

public class RecipeTreeFavorites {
    /** Columns of the bookmark grid as last laid out; 0 until the grid is first laid out. */
    private static int laidOutColumns;

    /** Called when the bookmark grid has been laid out. */
    public static void onBookmarksLaidOut(int columns) {
        laidOutColumns = columns;
    }

    /** Rows of the bookmark grid that this many favorites fill. */
    public static int favoriteRows(int favorites) {
        int columns = bookmarkColumns();
        return (favorites + columns - 1) / columns;
    }

    private static int bookmarkColumns() {
        return laidOutBookmarkColumns();
    }

    private static int laidOutBookmarkColumns() {
        return laidOutColumns;
    }

    public static class SyntheticElement {
    }
}
