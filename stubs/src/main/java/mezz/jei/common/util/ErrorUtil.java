// Stand-in for JEI (not the real mod): argument checks and the log line for a crashing ingredient.
package mezz.jei.common.util;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;

import org.apache.logging.log4j.LogManager;

public final class ErrorUtil {
    private ErrorUtil() {
    }

    public static <T> void checkNotNull(T object, String name) {
        if (object == null) {
            throw new NullPointerException(name + " must not be null.");
        }
    }

    public static <T> void checkNotEmpty(Collection<T> values, String name) {
        checkNotNull(values, name);
        if (values.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty.");
        }
    }

    public static <T> void logIngredientCrash(Throwable throwable, String title, IIngredientManager ingredientManager, IIngredientType<T> ingredientType, T ingredient) {
        String info = ingredientManager.getIngredientHelper(ingredientType).getErrorInfo(ingredient);
        LogManager.getLogger().error("{}: {}", title, info, throwable);
    }
}
