// Stand-in for JEI (not the real mod): JEI's client settings.
package mezz.jei.common.config;

public class JeiClientConfigs {
    private final IngredientGridConfig bookmarkListConfig;

    public JeiClientConfigs(IngredientGridConfig bookmarkListConfig) {
        this.bookmarkListConfig = bookmarkListConfig;
    }

    public IngredientGridConfig getBookmarkListConfig() {
        return bookmarkListConfig;
    }
}
