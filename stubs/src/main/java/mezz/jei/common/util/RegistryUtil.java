// Stand-in for JEI (not the real mod): finds a registry: the built-in ones, else the client level's (enchantments live there).
package mezz.jei.common.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class RegistryUtil {
    private RegistryUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            if (registry.key().equals(key)) {
                return (Registry<T>) registry;
            }
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            throw new IllegalStateException("No registry " + key.location() + " without a client level");
        }
        return level.registryAccess().registry(key).orElseThrow();
    }
}
