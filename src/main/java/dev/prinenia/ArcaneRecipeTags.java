/*
 * Caches the tag that two reflected spell-library calls write into a stack, so repeat calls with
 * the same inputs write the stored tag instead of calling again. applyScroll keys its cache on the
 * spell object and level and reads the tag under SPELL_KEY; applyAffinity keys on the spell got
 * through getSpell and reads AFFINITY_KEY. On a miss the real call runs through a MethodHandle
 * found once at class load, and the tag it wrote is then stored. clear empties both caches.
 */
package dev.prinenia;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;

public final class ArcaneRecipeTags {
    private static final String SPELL_KEY = "irons_spellbooks:spell_container";
    private static final String AFFINITY_KEY = "irons_spellbooks:affinity_data";

    /**
     * Keys compare spells by identity, so equal but distinct spell objects get separate entries.
     */
    private static final ConcurrentHashMap<SpellLevel, Tag> SPELLS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Identity, Tag> AFFINITY = new ConcurrentHashMap<>();

    /**
     * Each handle is null when its class or method is absent, which sends every call down the
     * uncached path.
     */
    private static final MethodHandle CREATE_SCROLL = findCreateScroll();
    private static final MethodHandle SET_AFFINITY = findSetAffinity();
    private static final MethodHandle AFFINITY_SPELL = findAffinitySpell();

    private static volatile boolean marked;

    private ArcaneRecipeTags() {
    }

    public static Object applyScroll(Object spell, int level, ItemStack stack) {
        if (spell == null || stack == null || CREATE_SCROLL == null) {
            // Without the handle this does nothing and returns null; with it, a null spell or
            // stack is still passed to the real call.
            return invokeScroll(spell, level, stack);
        }
        SpellLevel key = new SpellLevel(spell, level);
        Tag cached = SPELLS.get(key);
        // A hit skips the real call and returns null rather than what createScrollContainer would
        // have returned.
        if (cached != null) {
            mark();
            write(stack, SPELL_KEY, cached);
            return null;
        }
        Object result = invokeScroll(spell, level, stack);
        // Only what the call left under SPELL_KEY is stored; if it wrote nothing, the next call
        // with this key runs the real method again.
        remember(stack, SPELL_KEY, key);
        return result;
    }

    public static void applyAffinity(ItemStack stack, Object data) {
        if (stack == null || data == null || SET_AFFINITY == null) {
            invokeAffinity(stack, data);
            return;
        }
        Object spell = affinitySpell(data);
        if (spell == null) {
            invokeAffinity(stack, data);
            return;
        }
        // Affinity entries are keyed on the spell alone, so other content of data does not split
        // the cache.
        Identity key = new Identity(spell);
        Tag cached = AFFINITY.get(key);
        if (cached != null) {
            mark();
            write(stack, AFFINITY_KEY, cached);
            return;
        }
        invokeAffinity(stack, data);
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        Tag written = tag.m_128423_(AFFINITY_KEY);
        if (written != null) {
            // putIfAbsent keeps the first stored tag when two threads miss on the same key at
            // once.
            AFFINITY.putIfAbsent(key, written.m_6426_());
        }
    }

    public static void clear() {
        SPELLS.clear();
        AFFINITY.clear();
    }

    private static void remember(ItemStack stack, String key, SpellLevel id) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        Tag written = tag.m_128423_(key);
        if (written != null) {
            SPELLS.putIfAbsent(id, written.m_6426_());
        }
    }

    private static void write(ItemStack stack, String key, Tag cached) {
        stack.m_41784_().m_128365_(key, cached.m_6426_());
    }

    private static Object invokeScroll(Object spell, int level, ItemStack stack) {
        if (CREATE_SCROLL == null) {
            return null;
        }
        try {
            return CREATE_SCROLL.invoke(spell, level, stack);
        } catch (Throwable failure) {
            // Failures from the reflected call are rethrown unchecked, with the method name as the
            // message.
            throw new IllegalStateException("createScrollContainer", failure);
        }
    }

    private static void invokeAffinity(ItemStack stack, Object data) {
        if (SET_AFFINITY == null) {
            return;
        }
        try {
            SET_AFFINITY.invoke(stack, data);
        } catch (Throwable failure) {
            throw new IllegalStateException("AffinityData.set", failure);
        }
    }

    private static Object affinitySpell(Object data) {
        if (AFFINITY_SPELL == null) {
            return null;
        }
        try {
            return AFFINITY_SPELL.invoke(data);
        } catch (Throwable failure) {
            // Any failure yields null, which sends applyAffinity down the uncached path instead of
            // failing.
            return null;
        }
    }

    /**
     * Logs once, on the first cache hit of either kind.
     */
    private static void mark() {
        if (marked) {
            return;
        }
        marked = true;
        LogManager.getLogger(ArcaneRecipeTags.class)
                .info("prinenia: arcane anvil reuses the spell tag for each spell and level");
    }

    private static MethodHandle findCreateScroll() {
        try {
            Class<?> spells = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            Class<?> containers = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            Method method = containers.getMethod("createScrollContainer", spells, int.class, ItemStack.class);
            // publicLookup reaches only public members of public classes, matching getMethod,
            // which finds only public methods.
            return MethodHandles.publicLookup().unreflect(method);
        } catch (ReflectiveOperationException failure) {
            return null;
        }
    }

    private static MethodHandle findSetAffinity() {
        try {
            Class<?> data = Class.forName("io.redspace.ironsspellbooks.api.item.curios.AffinityData");
            Method method = data.getMethod("set", ItemStack.class, data);
            return MethodHandles.publicLookup().unreflect(method);
        } catch (ReflectiveOperationException failure) {
            return null;
        }
    }

    private static MethodHandle findAffinitySpell() {
        try {
            Class<?> data = Class.forName("io.redspace.ironsspellbooks.api.item.curios.AffinityData");
            Method method = data.getMethod("getSpell");
            return MethodHandles.publicLookup().unreflect(method);
        } catch (ReflectiveOperationException failure) {
            return null;
        }
    }

    private static final class SpellLevel {
        private final Object spell;
        private final int level;

        private SpellLevel(Object spell, int level) {
            this.spell = spell;
            this.level = level;
        }

        @Override
        public boolean equals(Object other) {
            // spell == key.spell compares identity, matching the identityHashCode used in
            // hashCode.
            return other instanceof SpellLevel key && spell == key.spell && level == key.level;
        }

        @Override
        public int hashCode() {
            // Two keys can share a hash, for example when the identity hashes differ by one and
            // the levels by 31 the other way; equals still tells them apart.
            return System.identityHashCode(spell) * 31 + level;
        }
    }

    private static final class Identity {
        private final Object spell;

        private Identity(Object spell) {
            this.spell = spell;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identity key && spell == key.spell;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(spell);
        }
    }
}
