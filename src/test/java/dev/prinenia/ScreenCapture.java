package dev.prinenia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Collects what is printed to stdout (the stand-in GuiGraphics prints what it draws) while still printing it. */
final class ScreenCapture {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private ScreenCapture() {
    }

    static ScreenCapture attach() {
        ScreenCapture capture = new ScreenCapture();
        PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (capture.printed) {
                    capture.printed.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        return capture;
    }

    /**
     * The last frame printed since the last {@link #take()} (the stand-in prints a frame only when it
     * differs from the one before, so this is what the screen shows now), or "" if none was printed.
     */
    static String lastFrame(String printed) {
        int at = printed.lastIndexOf("[screen] frame:");
        return at < 0 ? "" : printed.substring(at);
    }

    /** What was printed since the last call. */
    String take() {
        synchronized (printed) {
            String text = printed.toString(StandardCharsets.UTF_8);
            printed.reset();
            return text;
        }
    }
}
