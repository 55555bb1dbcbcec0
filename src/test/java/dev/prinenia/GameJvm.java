package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.main.Main;

/**
 * Starts the game's mod loading in a new JVM (this JVM's launcher agent and class path, the given
 * -D options, the given game folder), so each run has its own side and config folder.
 */
public final class GameJvm {

    private GameJvm() {
    }

    /** Child entry point: loads the mods as the start does, then prints whether mod loading is marked finished. */
    public static void main(String[] args) {
        Main.loadMods();
        System.out.println("modLoading=" + AsyncPluginSupport.isModLoading());
    }

    /** Runs {@link #main} in gameDir and returns its output (stdout, stderr and the INFO log). */
    static String loadMods(Path gameDir, String... options) throws Exception {
        return run(gameDir, GameJvm.class, options);
    }

    /** Runs the main class in gameDir and returns its output, failing unless it exits 0. */
    public static String run(Path gameDir, Class<?> mainClass, String... options) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:"))
                .map(arg -> "-javaagent:" + Path.of(arg.substring("-javaagent:".length())).toAbsolutePath())
                .forEach(command::add);
        command.add("-Dlog4j2.level=INFO");
        command.addAll(List.of(options));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass.getName()));
        Process process = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), output);
        assertEquals(0, process.exitValue(), output);
        return output;
    }
}
