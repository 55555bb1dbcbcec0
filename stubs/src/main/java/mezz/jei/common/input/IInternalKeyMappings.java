// Stand-in for JEI (not the real mod): JEI's key bindings.
package mezz.jei.common.input;

public interface IInternalKeyMappings {
}
