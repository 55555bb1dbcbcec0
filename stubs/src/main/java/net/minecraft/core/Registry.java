// Stand-in for Minecraft (not the real game): a registry of values by id.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<Holder.Reference<T>> holders();

    Holder<T> wrapAsHolder(T value);

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    int size();

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    /**
     * The cast fails for any registry that is not a MappedRegistry; Minecraft casts to
     * WritableRegistry instead.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
