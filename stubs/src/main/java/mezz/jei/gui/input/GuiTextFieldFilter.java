// Stand-in for JEI (not the real mod): the search box above the ingredient list.
package mezz.jei.gui.input;

public class GuiTextFieldFilter {
    private boolean focused;

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }
}
