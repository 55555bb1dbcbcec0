/*
 * Starts the game twice in separate JVMs against the same temporary game directory. The first run
 * writes the default config file and prints the effective settings. After the file is edited, the
 * second run is started with a -D override, and the test checks both the printed settings and the
 * file that run leaves behind.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the CLIENT config file, edited values, -D overrides and the effective-settings line. */
class SettingsTest {

    @Test
    void configFileIsWrittenThenEditsAndOverridesTakeEffect(@TempDir Path game) throws Exception {
        // Returns what the game JVM printed, which holds the effective-settings line.
        String first = GameJvm.loadMods(game);
        Path file = game.resolve("config/prinenia-client.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("#Plugin registration runs off the render thread."), written);
        assertTrue(written.contains("#Worker threads. 0 uses the processor count, and at least 2."), written);
        assertTrue(written.contains("threads = 0"), written);
        assertTrue(written.contains("stallReportSeconds = 120"), written);
        assertTrue(written.contains("dedupRecipeSerializers = [\"tconstruct:tipped_tool_transform\""), written);
        assertTrue(first.contains("[async-diag] effective settings: threads="), first);

        // A user edits the file: a thread count, and a category list with an entry lacking ':'.
        Files.writeString(file, written.replace("threads = 0", "threads = 3")
                .replace("skippedCategories = []", "skippedCategories = [\"arcane_anvil\"]"));
        // The -D property takes precedence over the file's default value of 120.
        String second = GameJvm.loadMods(game, "-Dprinenia.stallReportSeconds=7");
        assertTrue(second.contains("[async-diag] effective settings: threads=3 stallReportSeconds=7 "), second);
        // The category entry lacks ':', so it is dropped and the list is reported empty.
        assertTrue(second.contains("skippedCategories=[] "), second);
        String corrected = Files.readString(file);
        // The valid thread-count edit stays in the rewritten file, while the invalid category
        // entry is removed from it.
        assertTrue(corrected.contains("threads = 3"), corrected);
        assertTrue(corrected.contains("skippedCategories = []"), corrected);
        assertFalse(corrected.contains("arcane_anvil\"]"), corrected);
    }
}
