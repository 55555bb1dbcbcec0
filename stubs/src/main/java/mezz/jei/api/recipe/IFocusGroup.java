// Stand-in for JEI (not the real mod): the focuses of one recipe lookup.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    boolean isEmpty();

    List<IFocus<?>> getAllFocuses();
}
