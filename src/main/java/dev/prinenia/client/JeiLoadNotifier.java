package dev.prinenia.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Tells the player in the chat that JEI has finished loading. Called by
 * {@code JeiLoadProgress} on the client thread after a load that did not fail.
 */
public final class JeiLoadNotifier {
    private JeiLoadNotifier() {
    }

    public static void announceLoaded(long elapsedNanos) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player in a world there is no one to tell.
        if (player == null) {
            return;
        }
        String seconds = String.format(Locale.ROOT, "%.1f", elapsedNanos / 1_000_000_000.0);
        player.displayClientMessage(Component.literal("JEI loaded in " + seconds + " s"), false);
    }
}
