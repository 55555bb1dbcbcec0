// Stand-in for Minecraft (not the real game): the enchantments on a stack, with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        // Insertion order is kept and no level is checked, while Minecraft's constructor throws
        // for a level outside 0 to 255.
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return levels.entrySet();
    }

    public Map<Holder<Enchantment>, Integer> asMap() {
        return levels;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public int size() {
        return levels.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && enchantments.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        levels.forEach((holder, level) -> text.append(text.length() > 1 ? ", " : "")
                .append(holder.unwrapKey().map(key -> key.location().toString()).orElse("?")).append('=').append(level));
        return text.append('}').toString();
    }
}
