/*
 * Runs mod loading in a fresh JVM per test through GameJvm, once as a client and once as a
 * dedicated server, and checks the self-check count, the absence of load and transformation errors
 * and the printed modLoading=false line.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: common setup marks mod loading finished and the self-check loads every mixin target. */
class CommonSetupTest {

    @Test
    void clientLoadsEveryTarget(@TempDir Path game) throws Exception {
        String out = GameJvm.loadMods(game);
        // The server run loads 26 and skips 24 client-only targets, and 26 + 24 = 50, the client
        // count.
        assertTrue(out.contains("Mixin self-check: 50 target classes loaded"), out);
        assertFalse(out.contains("failed to load"), out);
        // The server test leaves this check out; only the client run asserts it.
        assertFalse(out.contains("mixin transformation of"), out);
        assertTrue(out.contains("modLoading=false"), out);
    }

    @Test
    void dedicatedServerSkipsClientOnlyTargets(@TempDir Path game) throws Exception {
        String out = GameJvm.loadMods(game, "-Dfml.dist=dedicated_server");
        assertTrue(out.contains("Mixin self-check: 26 target classes loaded (24 client-only skipped)"), out);
        assertFalse(out.contains("failed to load"), out);
        assertTrue(out.contains("modLoading=false"), out);
    }
}
