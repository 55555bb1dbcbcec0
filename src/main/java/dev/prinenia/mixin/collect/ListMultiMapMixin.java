/*
 * Reads JEI's list multimap under two levels of locking: the backing map's monitor guards the key
 * lookup, and each value list's own monitor guards copying that list. get returns an unmodifiable
 * copy, or an empty list for a missing key. toImmutable holds the map lock for the whole walk and
 * each list's lock while its values are added.
 */
package dev.prinenia.mixin.collect;

import com.google.common.collect.ImmutableListMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import mezz.jei.common.collect.ListMultiMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(value = ListMultiMap.class, remap = false)
public abstract class ListMultiMapMixin<K, V> {
	@Overwrite
	public List<V> get(K key) {
		Map<K, List<V>> backingMap = jeiAsyncMap();
		List<V> list;
		synchronized (backingMap) {
			list = backingMap.get(key);
		}
		if (list != null) {
			synchronized (list) {
				return List.copyOf(list);
			}
		} else {
			return Collections.emptyList();
		}
	}

	@Overwrite
	public ImmutableListMultimap<K, V> toImmutable() {
		var backingMap = jeiAsyncMap();
		var builder = ImmutableListMultimap.<K, V>builder();
		synchronized (backingMap) {
			backingMap.forEach((k, vs) -> {
				synchronized (vs) {
					builder.putAll(k, vs);
				}
			});
		}
		return builder.build();
	}

	private Map<K, List<V>> jeiAsyncMap() {
		return ((MultiMapAccessor<K, V>) this).jeiAsyncBackingMap();
	}
}
