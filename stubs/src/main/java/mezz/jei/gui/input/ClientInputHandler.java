// Stand-in for JEI (not the real mod): JEI's keyboard and mouse input on screens.
package mezz.jei.gui.input;

public class ClientInputHandler {
    private final GuiTextFieldFilter textFieldFilter;

    public ClientInputHandler(GuiTextFieldFilter textFieldFilter) {
        this.textFieldFilter = textFieldFilter;
    }

    /** A new screen takes the keyboard away from the search box. */
    public void onGuiChanged() {
        textFieldFilter.setFocused(false);
    }
}
