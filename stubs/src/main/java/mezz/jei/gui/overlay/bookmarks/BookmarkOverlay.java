// Stand-in for JEI (not the real mod): the bookmark list on the left of a screen.
package mezz.jei.gui.overlay.bookmarks;

import java.util.Set;

import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.common.input.IInputTarget;

public class BookmarkOverlay {
    private IGuiProperties guiProperties;
    private Set<?> guiExclusionAreas = Set.of();

    public void updateBounds(IGuiProperties guiProperties, Set<?> guiExclusionAreas) {
        guiExclusionAreas = Set.copyOf(guiExclusionAreas);
        this.guiProperties = guiProperties;
        this.guiExclusionAreas = guiExclusionAreas;
    }

    public IInputTarget createInputHandler() {
        return new IInputTarget() {
        };
    }
}
