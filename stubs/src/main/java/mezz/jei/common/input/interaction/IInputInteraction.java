// Stand-in for JEI (not the real mod): an input that was taken and is still running (a drag, a held key).
package mezz.jei.common.input.interaction;

public interface IInputInteraction {
}
