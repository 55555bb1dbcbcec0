package dev.prinenia.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The reflective half of the Recoleta bridge, kept separate from {@link RecoletaHooks} so it is only
 * loaded after Recoleta's presence has been established. Everything here is looked up by name and
 * every step is guarded on its own: a member that cannot be found or used skips only that one step.
 */
public final class RecoletaBridge {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final String INTERNS = "com.github.recoleta.memory.cache.RecoletaInterns";
    private static final String CACHES = "com.github.recoleta.memory.cache.RecoletaCaches";
    private static final String CLEANER = "com.github.recoleta.memory.gc.IncrementalCleaner";

    /**
     * Intern tables whose {@code store} map is replaced with a fresh one.
     */
    private static final String[] INTERN_TABLES = {"STRINGS", "STYLES"};

    /**
     * Caches that are told to invalidate all of their entries.
     */
    private static final String[] SOFT_CACHES = {
            "RL_TO_STRING", "LITERAL_CONTENTS", "TRANSLATABLE_CONTENTS",
            "KEYBIND_CONTENTS", "SCORE_CONTENTS", "SELECTOR_CONTENTS", "NBT_CONTENTS"
    };

    private RecoletaBridge() {
    }

    /**
     * Runs every eviction step and returns how many of them succeeded. Zero means the expected
     * Recoleta layout was not found.
     */
    public static int evict() {
        // At most 10 steps count: 2 intern tables, the cleaner, and 7 caches.
        int applied = 0;
        for (String table : INTERN_TABLES) {
            if (replaceInternStore(table)) applied++;
        }
        if (drainCleaner()) applied++;
        for (String cache : SOFT_CACHES) {
            if (invalidateCache(cache)) applied++;
        }
        return applied;
    }

    private static boolean replaceInternStore(String fieldName) {
        Object table = staticField(INTERNS, fieldName);
        if (table == null) return false;
        Field store = findField(table.getClass(), "store");
        // The check is for the exact type, so a subclass of ConcurrentHashMap falls through to
        // clear.
        if (store != null && store.getType() == ConcurrentHashMap.class) {
            try {
                // Swapping in a new map drops the old map's contents in one write instead of
                // removing the entries one by one.
                store.set(table, new ConcurrentHashMap<>());
                return true;
            } catch (Throwable t) {
                LOGGER.debug("prinenia: could not replace Recoleta's {} intern map", fieldName, t);
            }
        }
        // Falls back to clearing the table when its store cannot be replaced.
        return invokeNoArg(table, "clear");
    }

    private static boolean drainCleaner() {
        try {
            Class<?> cleaner = Class.forName(CLEANER);
            Method drainAll = cleaner.getMethod("drainAll");
            // A static method, so no receiver is passed.
            drainAll.invoke(null);
            return true;
        } catch (Throwable t) {
            LOGGER.debug("prinenia: could not drain Recoleta's reference queues", t);
            return false;
        }
    }

    private static boolean invalidateCache(String fieldName) {
        Object cache = staticField(CACHES, fieldName);
        return cache != null && invokeNoArg(cache, "invalidateAll");
    }

    private static Object staticField(String className, String fieldName) {
        try {
            // The single-argument forName initializes the class, so reading a field here may run
            // Recoleta's static initializers.
            Field field = findField(Class.forName(className), fieldName);
            return field == null ? null : field.get(null);
        } catch (Throwable t) {
            LOGGER.debug("prinenia: could not read Recoleta's {}.{}", className, fieldName, t);
            return null;
        }
    }

    private static Field findField(Class<?> type, String fieldName) {
        // Walks up to the superclasses because the field may be inherited. Any failure other than
        // a missing field ends the search with null.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // Keep looking in the superclass.
            } catch (Throwable t) {
                LOGGER.debug("prinenia: could not access Recoleta's {} field", fieldName, t);
                return null;
            }
        }
        return null;
    }

    private static boolean invokeNoArg(Object target, String methodName) {
        try {
            // getMethod finds only public methods, including inherited ones.
            Method method = target.getClass().getMethod(methodName);
            method.invoke(target);
            return true;
        } catch (Throwable t) {
            LOGGER.debug("prinenia: could not call Recoleta's {}", methodName, t);
            return false;
        }
    }
}
