// Stand-in for Minecraft (not the real game): the data a stack carries beyond its item's defaults.
package net.minecraft.core.component;

import java.util.Map;

/**
 * Holds only added values; Minecraft's patch can also record a removed default component.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    private final Map<DataComponentType<?>, Object> map;

    public DataComponentPatch(Map<DataComponentType<?>, Object> map) {
        this.map = Map.copyOf(map);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && patch.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
