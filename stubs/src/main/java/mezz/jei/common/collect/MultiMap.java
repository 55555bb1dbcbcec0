// Stand-in for JEI (not the real mod): a map from a key to a collection of values.
package mezz.jei.common.collect;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

public class MultiMap<K, V, T extends Collection<V>> {
    protected final Map<K, T> map;
    private final Supplier<T> collectionSupplier;

    public MultiMap(Map<K, T> map, Supplier<T> collectionSupplier) {
        this.map = map;
        this.collectionSupplier = collectionSupplier;
    }

    public Collection<V> get(K key) {
        return map.getOrDefault(key, collectionSupplier.get());
    }

    public boolean put(K key, V value) {
        return map.computeIfAbsent(key, k -> collectionSupplier.get()).add(value);
    }
}
