/*
 * Drives one client through a held load, a finished load and a failed load, reading the last
 * captured frame after each to check the overlay's text and colours.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** J9: the progress overlay on a container screen while JEI loads, after a failure, and after a success. */
class LoadOverlayTest {
    /**
     * Captures the percentage digits; the text has two spaces between "JEI" and the number.
     */
    private static final Pattern PERCENT = Pattern.compile("text \"Loading JEI  (\\d+)%\"");

    @Test
    void overlayShowsProgressWhileLoadingFailureAfterAFailureAndNothingAfterSuccess() {
        ScreenCapture screen = ScreenCapture.attach();
        StartTestPlugin.holdLoadOnContainerScreen();
        String loading = ScreenCapture.lastFrame(screen.take());
        Matcher percent = PERCENT.matcher(loading);
        assertTrue(percent.find(), loading);
        int pct = Integer.parseInt(percent.group(1));
        // The load is held partway, so the value must be strictly between 0 and 100.
        assertTrue(pct > 0 && pct < 100, loading);
        assertTrue(loading.contains("text \"Registering recipes ("), "stage with its plugin count:\n" + loading);
        // The bar: its track and a filled part.
        assertTrue(loading.contains("#FF2A2A2A") && loading.contains("#FFE39A2B"), loading);

        assertTrue(StartTestPlugin.openAndFinishLoad());
        String loaded = ScreenCapture.lastFrame(screen.take());
        assertTrue(loaded.contains("Crafting"), "the screen is still drawn:\n" + loaded);
        assertFalse(loaded.contains("Loading JEI") || loaded.contains("JEI failed"), loaded);

        Main.leaveWorld();
        Main.tick();
        // Sets the test plugin's fail flag before rejoining, so the next load is expected to end
        // with JeiLoadProgress.failed().
        StartTestPlugin.fail = true;
        Main.joinWorld();
        Main.openContainerScreen();
        assertTrue(Main.tickUntil(JeiLoadProgress::failed, 600), "the load did not fail");
        // One more tick after the failed state is seen, so the captured frame comes after it.
        Main.tick();
        String failed = ScreenCapture.lastFrame(screen.take());
        assertTrue(failed.contains("text \"JEI failed\""), failed);
        assertTrue(failed.contains("text \"JEI failed to load\""), failed);
    }
}
