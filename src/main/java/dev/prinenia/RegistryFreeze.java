package dev.prinenia;

import dev.prinenia.mixin.thread.MappedRegistryAccessor;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Reports whether the item and block registries have been frozen.
 */
public final class RegistryFreeze {
    private RegistryFreeze() {
    }

    /**
     * Whether {@link BuiltInRegistries#ITEM} is frozen.
     */
    public static boolean itemsLocked() {
        return locked(BuiltInRegistries.ITEM);
    }

    public static boolean blocksLocked() {
        return locked(BuiltInRegistries.BLOCK);
    }

    /**
     * Any registry that does not implement the accessor reports true, so a registry type the
     * accessor cannot read is always treated as frozen.
     */
    private static boolean locked(Registry<?> registry) {
        if (registry instanceof MappedRegistryAccessor access) {
            return access.prinenia$isFrozen();
        }
        /* Not a mapped registry: treat it as locked. */
        return true;
    }
}
