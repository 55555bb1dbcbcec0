// Stand-in for JEI (not the real mod): the focuses of one lookup.
package mezz.jei.library.focus;

import java.util.List;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;

public record FocusGroup(List<IFocus<?>> focuses) implements IFocusGroup {
    public static final FocusGroup EMPTY = new FocusGroup(List.of());

    public static FocusGroup of(IFocus<?>... focuses) {
        return new FocusGroup(List.of(focuses));
    }

    @Override
    public boolean isEmpty() {
        return focuses.isEmpty();
    }

    @Override
    public List<IFocus<?>> getAllFocuses() {
        return focuses;
    }
}
