package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mezz.jei.common.Internal;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** J11: JEI's client-recipe warning still runs when the server synced an empty recipe set. */
class EmptyRecipeSyncTest {

    @Test
    void emptySyncedSetKeepsJeisWarning() {
        LogCapture log = LogCapture.attach();
        Main.startClient();
        Main.loadMods();
        Main.joinWorld(List.of());
        assertTrue(Main.tickUntil(() -> Internal.getOptionalJeiRuntime().isPresent(), 1200), "JEI did not load");
        assertTrue(log.contains("The client's recipe manager holds no recipes"), "JEI's warning did not run");
    }
}
