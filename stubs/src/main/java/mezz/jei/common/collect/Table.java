// Stand-in for JEI (not the real mod): a two-key table (only force-loaded by the mod).
package mezz.jei.common.collect;

public class Table<R, C, V> {
}
