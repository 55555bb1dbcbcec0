// Stand-in for JEI (not the real mod): the search box above the ingredient list; its text is the filter text.
package mezz.jei.gui.input;

import mezz.jei.gui.ingredients.IngredientFilter;

public class GuiTextFieldFilter {
    private final IngredientFilter ingredientFilter;
    private boolean focused;

    public GuiTextFieldFilter(IngredientFilter ingredientFilter) {
        this.ingredientFilter = ingredientFilter;
    }

    public void setValue(String text) {
        ingredientFilter.setFilterText(text);
    }

    public String getValue() {
        return ingredientFilter.getFilterText();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }
}
