// Stand-in for JEI (not the real mod): something on screen that takes input.
package mezz.jei.common.input;

public interface IInputTarget {
}
