// Stand-in for JEI (not the real mod): times each plugin's call and logs the slow ones.
package mezz.jei.library.load;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PluginCallerTimer implements AutoCloseable {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final long SLOW_MS = 100;
    private String title;
    private ResourceLocation pluginUid;
    private long start;

    public void begin(String title, ResourceLocation pluginUid) {
        this.title = title;
        this.pluginUid = pluginUid;
        this.start = System.nanoTime();
    }

    public void end() {
        long elapsedMs = (System.nanoTime() - start) / 1_000_000;
        if (pluginUid != null && elapsedMs >= SLOW_MS) {
            LOGGER.info("{}: {} took {} ms", title, pluginUid, elapsedMs);
        }
        pluginUid = null;
    }

    /**
     * Empty in this stub; JEI's timer stops its background check of still-running plugins here.
     */
    @Override
    public void close() {
    }
}
