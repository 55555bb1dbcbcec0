package dev.prinenia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.prinenia.JeiLoadProgress;

import java.util.Optional;

import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.Internal;
import mezz.jei.common.gui.GuiProperties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Draws a {@code Loading JEI} progress bar on container screens JEI would draw on, and runs the armed startup
 * check on every client tick. Reads {@link JeiLoadProgress} for fraction and label.
 */
@EventBusSubscriber(modid = "prinenia", value = Dist.CLIENT)
public final class JeiLoadOverlay {

    private static final Logger LOGGER = LogManager.getLogger();
    /** Latch so a drawing failure logs once. */
    private static boolean reportedDrawFailure;

    /** Latch so a recurring client-tick failure logs once, not every tick. */
    private static boolean reportedStartFailure;

    /** Check run on every client tick once armed. */
    private static volatile Runnable startupCheck;

    private JeiLoadOverlay() {}

    /** Arm the startup check; a later call replaces it. */
    public static void armStartup(Runnable check) {
        startupCheck = check;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Runnable check = startupCheck;
        if (check == null) return;

        try {
            // Nothing here disarms the check; it keeps running every tick until replaced.
            check.run();
        } catch (Throwable t) {
            // After the first failure, later failures are swallowed without logging.
            if (!reportedStartFailure) {
                reportedStartFailure = true;
                LOGGER.error("prinenia: could not start from the client tick", t);
            }
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!JeiLoadProgress.isVisible()) return;
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)) return;

        // Only draw where JEI itself would draw its overlay.
        if (!jeiOverlayWouldShow(screen)) return;

        // Draw with an identity pose; failures are logged once and never escape the render event.
        GuiGraphics graphics = event.getGuiGraphics();
        // Drawing uses an identity pose, so screen transforms do not move the bar. popPose in
        // finally keeps the pose stack balanced even when drawing throws.
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.setIdentity();
        try {
            draw(screen, graphics);
        } catch (Throwable t) {
            if (!reportedDrawFailure) {
                reportedDrawFailure = true;
                LOGGER.error("prinenia: progress bar failed to draw", t);
            }
        } finally {
            pose.popPose();
        }
    }

    /**
     * Whether JEI draws on this screen: asks the JEI runtime's screen helper when it is available, otherwise JEI's
     * {@code GuiProperties.create}. Any throw is logged once and counts as no.
     */
    private static boolean jeiOverlayWouldShow(AbstractContainerScreen<?> screen) {
        try {
            Optional<IJeiRuntime> jei = Internal.getOptionalJeiRuntime();
            if (jei.isPresent()) {
                return jei.get().getScreenHelper().getGuiProperties(screen).isPresent();
            }
            // No runtime yet: ask JEI's gui properties directly.
            return GuiProperties.create(screen) != null;
        } catch (Throwable t) {
            // This shares the draw latch with onRender, so a failure in either silences the other.
            if (!reportedDrawFailure) {
                reportedDrawFailure = true;
                LOGGER.error("prinenia: could not tell whether JEI draws on this screen", t);
            }
            return false;
        }
    }

    /** Position below the container (or above it), centred, width tracking the GUI, clamped on-screen. */
    private static void draw(AbstractContainerScreen<?> screen, GuiGraphics graphics) {
        // The bar is the GUI width minus 16, clamped to 120..220. A 176 wide GUI gives a bar of
        // 160 and a panel of 172.
        int bar = Math.min(Math.max(screen.getXSize() - 16, 120), 220);
        int panelW = bar + 12;
        int panelH = 38;

        // The panel is centred on the GUI. For the 176 wide GUI it sits 2 pixels right of guiLeft.
        int x = screen.getGuiLeft() + (screen.getXSize() - panelW) / 2;
        int y = screen.getGuiTop() + screen.getYSize() + 6;

        // Below the container if it fits, otherwise above it, otherwise near the bottom of the screen.
        if (y + panelH > screen.height - 4) {
            y = screen.getGuiTop() - panelH - 4;
        }
        // If the panel still leaves the screen, it goes to bottom centre, no closer than 4 pixels
        // to the edges.
        if (y < 4 || x < 4 || x + panelW > screen.width - 4) {
            x = Math.max(4, (screen.width - panelW) / 2);
            y = Math.max(4, screen.height - panelH - 8);
        }

        drawAt(graphics, x, y, bar);
    }

    private static void drawAt(GuiGraphics graphics, int x, int y, int bar) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        if (font == null) return;

        int panelW = bar + 12;
        int panelH = 38;

        float p = JeiLoadProgress.fraction();
        // The percentage is truncated, so 0.999 shows 99%.
        int pct = (int) (p * 100f);
        boolean failed = JeiLoadProgress.failed();
        int accent = failed ? 0xFFB04040 : 0xFFE39A2B;

        int bx = x + 6;
        int by = y + 16;
        // The fill is truncated too. The Math.min below caps it at the bar width if the fraction
        // exceeds 1.
        int fill = (int) (bar * p);

        // Translucent dark panel.
        graphics.fill(x, y, x + panelW, y + panelH, 0xC0101010);
        // Thin border (top + bottom).
        graphics.fill(x, y, x + panelW, y + 1, 0xFF3A3A3A);
        graphics.fill(x, y + panelH - 1, x + panelW, y + panelH, 0xFF3A3A3A);

        // Progress track.
        graphics.fill(bx, by, bx + bar, by + 6, 0xFF2A2A2A);
        if (fill > 0) {
            graphics.fill(bx, by, bx + Math.min(fill, bar), by + 6, accent);
        }

        String title = failed ? "JEI failed" : "Loading JEI  " + pct + "%";
        graphics.drawString(font, Component.literal(title), bx, y + 5, 0xFFE8E8E8, true);

        // The current phase/item, one line, truncated to the bar width.
        String label = JeiLoadProgress.label();
        if (font.width(label) > bar) {
            // One character is dropped at a time until the label plus the ellipsis fits. At least
            // 4 characters are kept, so a long first part may still overflow.
            while (label.length() > 4 && font.width(label + "...") > bar) {
                label = label.substring(0, label.length() - 1);
            }
            label = label + "...";
        }
        graphics.drawString(font, Component.literal(label), bx, by + 8, failed ? 0xFFFF8080 : 0xFFB0B0B0, false);
    }
}
