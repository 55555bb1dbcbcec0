/*
 * Reads CompoundTag's private tags map by reflection. Fresh empty compounds, and copies of an
 * empty one, must point to the same map object. The first write gives only the written compound a
 * map of its own. Removing its last key returns it to the shared map.
 */
package dev.prinenia.nbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** J19: new empty compounds share one map until written. */
class SharedEmptyCompoundTest {

    @Test
    void emptyCompoundsShareOneMapUntilWritten() throws Exception {
        CompoundTag first = new CompoundTag();
        CompoundTag second = new CompoundTag();
        assertSame(tags(first), tags(second));
        // A copy of an empty compound also shares the map rather than allocating one.
        assertSame(tags(second), tags(new CompoundTag().copy()));

        first.putString("name", "value");
        assertNotSame(tags(first), tags(second));
        assertEquals("value", first.getString("name"));
        // The write to first must not reach second, which still holds the shared empty map.
        assertTrue(second.isEmpty());

        first.remove("name");
        // Once the only key is removed, first is empty again and shares the same map.
        assertSame(tags(second), tags(first));
    }

    private static Object tags(CompoundTag tag) throws ReflectiveOperationException {
        // The field name must match CompoundTag's own; if it is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field field = CompoundTag.class.getDeclaredField("tags");
        field.setAccessible(true);
        return field.get(tag);
    }
}
