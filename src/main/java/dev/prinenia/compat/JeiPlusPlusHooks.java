package dev.prinenia.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import mezz.jei.common.input.UserInput;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reaches JEI++'s recipe tree by name, so nothing here links against JEI++ and it may be absent.
 */
public final class JeiPlusPlusHooks {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final String RECIPE_TREE = "com.lingmu0.JeiPlusPlusMod.client.RecipeTreeSidebarButton";

    /**
     * The tree's static press handler, looked up once; null when JEI++ is not loaded.
     */
    private static volatile Optional<Method> pressHandler;

    private JeiPlusPlusHooks() {
    }

    /**
     * Offers a press in the recipe GUI to the recipe tree. Returns an {@code Optional} when the
     * tree took the press, so JEI's own handling is skipped, and {@code null} otherwise.
     */
    public static Object recipeTreePress(Object layouts, UserInput input) {
        Method handler = pressHandler();
        if (handler == null) return null;
        try {
            return Boolean.TRUE.equals(handler.invoke(null, layouts, input)) ? Optional.empty() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("prinenia: JEI++ recipe tree press failed", e);
            return null;
        }
    }

    private static Method pressHandler() {
        Optional<Method> handler = pressHandler;
        if (handler == null) {
            handler = Optional.empty();
            try {
                for (Method method : Class.forName(RECIPE_TREE).getMethods()) {
                    if (method.getName().equals("handlePress") && method.getParameterCount() == 2) {
                        handler = Optional.of(method);
                    }
                }
            } catch (ClassNotFoundException | LinkageError notLoaded) {
                // JEI++ is not installed.
            }
            pressHandler = handler;
        }
        return handler.orElse(null);
    }
}
