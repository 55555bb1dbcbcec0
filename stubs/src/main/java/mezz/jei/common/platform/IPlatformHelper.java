// Stand-in for JEI (not the real mod): JEI's access to the loader it runs on.
package mezz.jei.common.platform;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public interface IPlatformHelper {
    <T> IPlatformRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key);

    IPlatformIngredientHelper getIngredientHelper();

    IPlatformRecipeHelper getRecipeHelper();
}
