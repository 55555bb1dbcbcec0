package dev.prinenia.compat;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Evicts Recoleta's caches after JEI loads or rebuilds its search, when Recoleta is installed.
 *
 * <p>Recoleta is an optional mod. Its presence is resolved by name without initializing it, and the
 * calls into its classes go through {@link RecoletaBridge}, which is only loaded by reflection.
 */
public final class RecoletaHooks {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String RECOLETA = "com.github.recoleta.Recoleta";
    private static final AtomicBoolean warnedIncompatible = new AtomicBoolean();

    /**
     * Both flags are read and written only inside the synchronized present(). The first answer
     * stays for the rest of the run.
     */
    private static boolean resolved;
    private static boolean present;

    private RecoletaHooks() {
    }

    public static void afterJeiLoad() {
        if (!present()) return;
        evictNow("after JEI load");
    }

    public static void afterResourceReload() {
        if (!present()) return;
        evictNow("after JEI rebuilt its search following a resource reload");
    }

    private static void evictNow(String context) {
        try {
            // Loaded by name so that this class holds no direct link to the bridge, which reaches
            // into Recoleta.
            Class<?> bridge = Class.forName("dev.prinenia.compat.RecoletaBridge");
            Method evict = bridge.getMethod("evict");
            Object result = evict.invoke(null);
            // Zero applied steps, or a result that is not an Integer, counts as an unrecognized
            // layout. That is logged at debug level each time but warned only once.
            if (!(result instanceof Integer applied) || applied <= 0) {
                LOGGER.debug("prinenia: Recoleta's cache layout was not recognized, nothing evicted {}", context);
                if (warnedIncompatible.compareAndSet(false, true)) {
                    LOGGER.warn("prinenia: Recoleta is present but its cache layout was not recognized; "
                            + "cache eviction is skipped for this version");
                }
                return;
            }
            LOGGER.info("prinenia: evicted Recoleta's intern and soft caches {}", context);
        } catch (Throwable t) {
            // A missing or changed member costs only this eviction.
            LOGGER.debug("prinenia: could not evict Recoleta's caches " + context, t);
        }
    }

    private static synchronized boolean present() {
        if (!resolved) {
            resolved = true;
            try {
                // The class is not initialized, so checking for its presence runs none of
                // Recoleta's code.
                Class.forName(RECOLETA, false, RecoletaHooks.class.getClassLoader());
                present = true;
            } catch (ClassNotFoundException notLoaded) {
                present = false;
            } catch (Throwable ignored) {
                // Any failure other than a missing class still counts as present.
                present = true;
            }
        }
        return present;
    }
}
