// Stand-in for Minecraft's renderer (not the real game): only the render-thread checks the game reads.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    /** Set while the window's event poll holds the game (a dragged window); the stand-in has no window. */
    private static volatile boolean isInPollEvents;

    private RenderSystem() {
    }

    public static boolean isFrozenAtPollEvents() {
        return isInPollEvents;
    }
}
