// Stand-in for JEI (not the real mod): the layout settings of an ingredient grid.
package mezz.jei.common.config;

public class IngredientGridConfig {
    private final int maxColumns;

    public IngredientGridConfig(int maxColumns) {
        this.maxColumns = maxColumns;
    }

    public int getMaxColumns() {
        return maxColumns;
    }
}
