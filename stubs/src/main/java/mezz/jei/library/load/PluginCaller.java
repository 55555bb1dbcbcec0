// Stand-in for JEI (not the real mod): calls one registration phase on every plugin, in order; a failing mod plugin is logged and skipped.
package mezz.jei.library.load;

import java.util.List;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PluginCaller {
    private static final Logger LOGGER = LogManager.getLogger();

    private PluginCaller() {
    }

    public static void callOnPlugins(String title, List<IModPlugin> plugins, Consumer<IModPlugin> func) {
        LOGGER.info("{}...", title);
        long start = System.nanoTime();
        try (PluginCallerTimer timer = new PluginCallerTimer()) {
            for (IModPlugin plugin : plugins) {
                try {
                    timer.begin(title, plugin.getPluginUid());
                    func.accept(plugin);
                    timer.end();
                } catch (RuntimeException | LinkageError e) {
                    if (plugin instanceof VanillaPlugin) {
                        throw e;
                    }
                    LOGGER.error("Caught an error from mod plugin: {} {}", plugin.getClass(), plugin.getPluginUid(), e);
                }
            }
        }
        LOGGER.info("{} took {} ms", title, (System.nanoTime() - start) / 1_000_000);
    }
}
