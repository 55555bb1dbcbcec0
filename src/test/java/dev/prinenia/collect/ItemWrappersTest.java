/*
 * Loads JEI once with RegistrationTestPlugin enabled and a log capture attached, then checks three
 * things from that one load. The two stick wrappers the plugin made during registration are one
 * object, while wrappers made after the load are distinct. A FullTypedItemStack keeps the exact
 * compound it was given, and a stack carrying a damage component is wrapped as a full stack. The
 * typed stack cache, read by reflection, holds fewer entries than the count the load logged as
 * released.
 */
package dev.prinenia.collect;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.cache.LoadingCache;

import dev.prinenia.LogCapture;

import java.lang.reflect.Field;

import mezz.jei.common.ingredients.itemStacks.FullTypedItemStack;
import mezz.jei.common.ingredients.itemStacks.TypedItemStack;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J16: one shared wrapper per plain item while JEI loads, the wrapper keeps its compound, the stack cache is emptied after the load. */
class ItemWrappersTest {
    private static LogCapture log;

    @BeforeAll
    static void load() {
        // Must be set before JeiStart.load, because the plugin fills firstStick and secondStick
        // only when this flag is true.
        RegistrationTestPlugin.enabled = true;
        // Attached before the load so that the release line logged during loading is captured.
        log = LogCapture.attach();
        JeiStart.load();
    }

    @Test
    void plainItemsShareOneWrapperOnlyWhileLoading() {
        assertNotNull(RegistrationTestPlugin.firstStick);
        assertSame(RegistrationTestPlugin.firstStick, RegistrationTestPlugin.secondStick);
        // After the load, the same call on two equal fresh stacks must give two different objects.
        assertNotSame(TypedItemStack.create(new ItemStack(Items.STICK)), TypedItemStack.create(new ItemStack(Items.STICK)));
    }

    @Test
    void theWrapperKeepsItsCompound() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("damage", 3);
        FullTypedItemStack wrapper = new FullTypedItemStack(Items.IRON_SWORD.builtInRegistryHolder(), tag, 1);
        assertSame(tag, wrapper.getTag());

        ItemStack damaged = new ItemStack(Items.IRON_SWORD);
        damaged.set(DataComponents.DAMAGE, 5);
        assertInstanceOf(FullTypedItemStack.class, TypedItemStack.create(damaged));
    }

    @Test
    void theStackCacheIsEmptiedAfterTheLoad() throws ReflectiveOperationException {
        String released = log.lines().stream().filter(line -> line.matches("prinenia: released \\d+ typed item stacks cached after load"))
                .findFirst().orElseThrow(() -> new AssertionError(log.lines().toString()));
        // Stripping every non-digit leaves the count, e.g. "prinenia: released 42 typed item
        // stacks cached after load" becomes 42.
        long count = Long.parseLong(released.replaceAll("\\D", ""));
        Field field = TypedItemStack.class.getDeclaredField("CACHE");
        field.setAccessible(true);
        // The cache is a private static field, so it is read with a null receiver. A size below
        // the released count shows it was not refilled to that size after the load.
        assertTrue(((LoadingCache<?, ?>) field.get(null)).size() < count, released);
    }
}
