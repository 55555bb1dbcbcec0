package dev.prinenia.compat;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashSet;
import java.util.Set;

import mezz.jei.gui.overlay.bookmarks.BookmarkOverlay;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixins;

/** J27: a callback after a listed JEI method's body still receives the argument the body reassigned. */
public class LocalSlotsTest {
    public static volatile Object seen;

    static {
        // Another mod's mixin config; added before any mixin target class has loaded in this JVM.
        Mixins.addConfiguration("prinenia-test.mixins.json");
    }

    @Test
    void callbackAfterTheBodyReceivesTheOriginalArgument() {
        Set<String> areas = new HashSet<>(Set.of("area"));
        new BookmarkOverlay().updateBounds(null, areas);
        assertSame(areas, seen, "the callback saw " + seen);
    }
}
