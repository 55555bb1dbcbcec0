package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertTrue;

import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;

import net.minecraft.client.main.Main;

/** Runs the game's start up to a loaded JEI, as the start command does. */
final class JeiStart {
    private JeiStart() {
    }

    static IJeiRuntime load() {
        return load(() -> { });
    }

    /** beforeMods runs once the game is bootstrapped, while its registries are still open. */
    static IJeiRuntime load(Runnable beforeMods) {
        Main.startClient();
        beforeMods.run();
        Main.loadMods();
        Main.joinWorld();
        Main.openContainerScreen();
        assertTrue(Main.tickUntil(() -> Internal.getOptionalJeiRuntime().isPresent(), 1200), "JEI did not load");
        return Internal.getJeiRuntime();
    }
}
