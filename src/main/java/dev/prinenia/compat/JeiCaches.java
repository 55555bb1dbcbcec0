/*
 * Reads the private static CACHE field of JEI's TypedItemStack by reflection and, if it holds a
 * Guava LoadingCache, drops every entry and logs how many there were. Any reflective, linkage or
 * runtime failure is only logged at debug level.
 */
package dev.prinenia.compat;

import com.google.common.cache.LoadingCache;

import java.lang.reflect.Field;

import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Empties JEI's typed item stack cache once loading is done.
 */
public final class JeiCaches {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Set by the first clear that found entries, so later calls log nothing.
     */
    private static volatile boolean logged;

    private JeiCaches() {
    }

    public static void clearTypedItemStackCache() {
        try {
            Field cacheField = TypedItemStack.class.getDeclaredField("CACHE");
            cacheField.setAccessible(true);
            // A null value or any object that is not a LoadingCache ends the call without doing
            // anything.
            if (!(cacheField.get(null) instanceof LoadingCache<?, ?> cache)) {
                return;
            }

            // The size is read before invalidation because it is zero afterwards.
            long size = cache.size();
            cache.invalidateAll();
            // cleanUp runs the pending maintenance now instead of waiting for a later cache
            // access.
            cache.cleanUp();
            if (size > 0L && !logged) {
                logged = true;
                LOGGER.info("prinenia: released {} typed item stacks cached after load", size);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.debug("prinenia: could not clear the typed item stack cache", e);
        }
    }
}
