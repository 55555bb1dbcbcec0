/*
 * Keeps the JEI mod plugins handed to remember. When releaseAfterLoad runs, it walks each plugin's
 * class hierarchy by reflection and sets to null every non-static field whose declared type has
 * the name in CATALOG_TYPE. The type is matched by name, so this class needs no compile-time link
 * to the mod that declares it. Both public methods synchronize on the class, which guards
 * seenPlugins. Per-field failures are logged at debug level and skip only that field.
 */
package dev.prinenia.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mezz.jei.api.IModPlugin;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Releases recipe-viewer display catalogs once plugin loading has finished.
 */
public final class RecipeViewerCatalogCache {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String CATALOG_TYPE = "net.p3pp3rf1y.sophisticatedcore.compat.recipeviewers.common.IRecipeViewerDisplayCatalog";
    private static final AtomicBoolean LOGGED = new AtomicBoolean();
    /**
     * Holds strong references in arrival order. Nulls and plugins equal to one already kept are
     * skipped.
     */
    private static final List<IModPlugin> seenPlugins = new ArrayList<>();

    private RecipeViewerCatalogCache() {
    }

    public static synchronized void remember(Collection<IModPlugin> plugins) {
        for (IModPlugin plugin : plugins) {
            if (plugin != null && !seenPlugins.contains(plugin)) {
                seenPlugins.add(plugin);
            }
        }
    }

    public static synchronized void releaseAfterLoad() {
        int released = 0;
        for (IModPlugin plugin : seenPlugins) {
            released += releaseCatalogFields(plugin);
        }
        // Nothing is logged when nothing was released, or when an earlier call already logged.
        if (released == 0 || !LOGGED.compareAndSet(false, true))
            return;

        LOGGER.info("prinenia: released {} recipe-viewer catalog(s) cached by a mod plugin after load, "
                + "the first moving-storage query rebuilds them", released);
    }

    private static int releaseCatalogFields(IModPlugin plugin) {
        int released = 0;
        // Superclasses are walked because getDeclaredFields returns only one class's own fields.
        // The walk stops before Object.
        for (Class<?> type = plugin.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!CATALOG_TYPE.equals(field.getType().getName()) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Only non-null fields are counted, so calling again on the same plugins
                    // reports zero for fields already set to null.
                    if (field.get(plugin) != null) {
                        field.set(plugin, null);
                        released++;
                    }
                } catch (ReflectiveOperationException | RuntimeException | Error e) {
                    LOGGER.debug("prinenia: {} cannot release its cached recipe-viewer catalog",
                            plugin.getClass().getName(), e);
                }
            }
        }
        return released;
    }
}
