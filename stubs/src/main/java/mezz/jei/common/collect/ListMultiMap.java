// Stand-in for JEI (not the real mod): a multimap whose values for a key are a list; puts are synchronized, reads hand out the live lists.
package mezz.jei.common.collect;

import com.google.common.collect.ImmutableListMultimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ListMultiMap<K, V> extends MultiMap<K, V, List<V>> {
    public ListMultiMap() {
        super(Collections.synchronizedMap(new HashMap<>()), () -> Collections.synchronizedList(new ArrayList<>()));
    }

    @Override
    public List<V> get(K key) {
        return map.getOrDefault(key, List.of());
    }

    public ImmutableListMultimap<K, V> toImmutable() {
        ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        map.forEach(builder::putAll);
        return builder.build();
    }
}
