package dev.prinenia.mixin.collect;

import java.util.List;
import java.util.Map;

import mezz.jei.common.collect.MultiMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = MultiMap.class, remap = false)
public interface MultiMapAccessor<K, V> {

    /**
     * Exposes the multimap's backing map; for a list multimap each value is a list.
     */
    @Accessor("map")
    Map<K, List<V>> jeiAsyncBackingMap();
}
