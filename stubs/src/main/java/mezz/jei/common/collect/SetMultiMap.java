// Stand-in for JEI (not the real mod): a multimap whose values for a key are a set.
package mezz.jei.common.collect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SetMultiMap<K, V> extends MultiMap<K, V, Set<V>> {
    public SetMultiMap() {
        super(new HashMap<>(), HashSet::new);
    }
}
