package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J8: JEI's GUI handlers attach only after the load, on the client thread, and get the screen that is already open. */
class GuiEventsTest {

    @Test
    void guiHandlersAttachAfterTheLoadAndReceiveTheOpenScreen() {
        ScreenCapture screen = ScreenCapture.attach();
        StartTestPlugin.holdLoadOnContainerScreen();
        String whileLoading = ScreenCapture.lastFrame(screen.take());
        assertTrue(whileLoading.contains("Loading JEI"), whileLoading);
        assertFalse(whileLoading.contains("JEI: "), "JEI's list is drawn while loading:\n" + whileLoading);

        assertTrue(StartTestPlugin.openAndFinishLoad());
        String afterLoad = ScreenCapture.lastFrame(screen.take());
        // The ingredient list is drawn only beside the screen JEI's GUI handler was initialised with.
        assertTrue(afterLoad.matches("(?s).*text \"JEI: \\d+ ingredients\".*"), afterLoad);
        assertFalse(afterLoad.contains("Loading JEI"), afterLoad);
    }
}
