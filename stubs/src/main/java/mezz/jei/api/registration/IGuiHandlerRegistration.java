// Stand-in for JEI (not the real mod): the GUI handlers phase (no handler kinds are needed here).
package mezz.jei.api.registration;

public interface IGuiHandlerRegistration {
}
