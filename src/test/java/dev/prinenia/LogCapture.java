/*
 * Log4j appender that attach() starts and adds to the root logger of the current logger context.
 * For each event it keeps two lists: the formatted message with any throwable appended, and a
 * thread|message pair. Tests query them by substring, by exact thread and message, or by a count
 * of matches.
 */
package dev.prinenia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Collects the formatted messages logged while a test runs.
 */
public final class LogCapture extends AbstractAppender {
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /** "thread|message" of every line. */
    private final List<String> threadLines = new CopyOnWriteArrayList<>();

    private LogCapture() {
        // Named "test-capture", with no filter or layout, and the true flag makes the appender
        // ignore its own exceptions.
        super("test-capture", null, null, true, Property.EMPTY_ARRAY);
    }

    public static LogCapture attach() {
        LogCapture capture = new LogCapture();
        capture.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.getConfiguration().getRootLogger().addAppender(capture, null, null);
        // updateLoggers pushes the changed configuration to existing loggers; without it they
        // would not reach the new appender.
        context.updateLoggers();
        return capture;
    }

    @Override
    public void append(LogEvent event) {
        String line = event.getMessage().getFormattedMessage();
        if (event.getThrown() != null) {
            // Appends the throwable's toString, so contains() and count() can match exception
            // text.
            line += " | " + event.getThrown();
        }
        lines.add(line);
        // This list uses the bare message without the throwable, so loggedOn needs the exact
        // message text.
        threadLines.add(event.getThreadName() + "|" + event.getMessage().getFormattedMessage());
    }

    public List<String> lines() {
        // Returns a snapshot that does not change as later lines arrive.
        return List.copyOf(lines);
    }

    /** Whether this exact message was logged on the named thread. */
    public boolean loggedOn(String thread, String message) {
        return threadLines.contains(thread + "|" + message);
    }

    public boolean contains(String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    public long count(String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }
}
