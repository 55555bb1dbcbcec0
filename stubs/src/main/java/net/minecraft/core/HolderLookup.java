// Stand-in for Minecraft (not the real game): lookup of registries (only the provider type is used).
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
