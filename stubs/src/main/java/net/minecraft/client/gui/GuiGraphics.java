// Stand-in for Minecraft (not the real game): a frame's drawing surface; it prints what is drawn (once per changed frame).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static String lastFrame = "";

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d..%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(String.format("text \"%s\" at %d,%d #%08X", text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** What the last frame drew, one line per drawing. */
    public static synchronized String lastFrame() {
        return lastFrame;
    }

    /** Ends the frame: prints what was drawn when it differs from the last frame printed. */
    public void flush() {
        String frame = String.join("\n", drawn);
        drawn.clear();
        synchronized (GuiGraphics.class) {
            if (frame.equals(lastFrame)) {
                return;
            }
            lastFrame = frame;
        }
        System.out.println("[screen] frame:");
        for (String line : frame.split("\n")) {
            System.out.println("[screen]   " + line);
        }
    }
}
