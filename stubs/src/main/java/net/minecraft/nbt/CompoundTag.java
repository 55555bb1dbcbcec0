// Stand-in for Minecraft (not the real game): an NBT compound, a map from names to tags with typed writers and readers.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public CompoundTag() {
        this(new HashMap<>());
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, new Value(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, new Value(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new Value(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new Value(value));
    }

    /**
     * The UUID object is stored as is; Minecraft stores a UUID as an array of four ints.
     */
    public void putUUID(String key, UUID value) {
        tags.put(key, new Value(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new Value(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new Value(value));
    }

    public void putString(String key, String value) {
        tags.put(key, new Value(value));
    }

    public void putByteArray(String key, byte[] value) {
        // The array is cloned here, as are int and long arrays; Minecraft's array tags keep the
        // caller's array itself.
        tags.put(key, new Value(value.clone()));
    }

    public void putByteArray(String key, List<Byte> value) {
        tags.put(key, new Value(List.copyOf(value)));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new Value(value.clone()));
    }

    public void putIntArray(String key, List<Integer> value) {
        tags.put(key, new Value(List.copyOf(value)));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new Value(value.clone()));
    }

    public void putLongArray(String key, List<Long> value) {
        tags.put(key, new Value(List.copyOf(value)));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new Value(value ? (byte) 1 : (byte) 0));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Value value && value.data instanceof Number number ? number.intValue() : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof Value value && value.data instanceof String text ? text : "";
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag value = other.tags.get(key);
            if (value instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(compound);
            } else {
                put(key, value.copy());
            }
        }
        return this;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new HashMap<>();
        tags.forEach((key, value) -> copied.put(key, value.copy()));
        return new CompoundTag(copied);
    }

    @Override
    public String getAsString() {
        // Prints Java map form such as {key=value}, not Minecraft's SNBT with colons and type
        // suffixes.
        return tags.toString();
    }

    @Override
    public boolean equals(Object other) {
        // Array values compare by identity here, so tags holding equal arrays are unequal;
        // Minecraft compares array contents.
        return other instanceof CompoundTag compound && compound.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    /** A primitive, string or array value. */
    private record Value(Object data) implements Tag {
        @Override
        public Tag copy() {
            return this;
        }

        @Override
        public String getAsString() {
            return String.valueOf(data);
        }
    }
}
