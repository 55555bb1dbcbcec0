// Stand-in for Minecraft's window (not the real game): a fixed GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
