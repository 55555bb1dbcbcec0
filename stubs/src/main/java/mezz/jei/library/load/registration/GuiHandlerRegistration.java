// Stand-in for JEI (not the real mod): the GUI handlers phase (no handler kinds are needed here).
package mezz.jei.library.load.registration;

import mezz.jei.api.registration.IGuiHandlerRegistration;

public class GuiHandlerRegistration implements IGuiHandlerRegistration {
}
