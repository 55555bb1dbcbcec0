/*
 * When AsyncConfig.optimizeXycraft() returns true, release looks up each class named in
 * PLUGIN_CLASSES and reads two of its static fields by reflection. The RuleToBlockState map has
 * its collection sizes counted and is then cleared. Each list in the RuleToItems map is replaced
 * by a copy without stacks that repeat the same item, count and component patch. The counts are
 * summed over both classes and logged once per run when either is nonzero. A missing class or
 * field, or a failing step, yields null or zero and skips only that step.
 */
package dev.prinenia.compat;

import dev.prinenia.AsyncConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Clears XyCraft's rule block-state maps and removes duplicate rule item stacks held by its
 * recipe-viewer plugins after loading.
 */
public final class XyCraftCaches {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Either class may be absent; each one found gets the same two steps.
     */
    private static final String[] PLUGIN_CLASSES = {
            "tv.soaryn.xycraft.machines.compat.jei.JeiPlugin",
            "tv.soaryn.xycraft.machines.compat.viewers.ExtractorViewerCommon",
    };
    private static volatile boolean logged;

    private XyCraftCaches() {
    }

    public static void release() {
        try {
            // The config check sits inside the try, so a failure there is also only logged at
            // debug level.
            if (!AsyncConfig.optimizeXycraft())
                return;

            int blockStateRefs = 0;
            int duplicateItems = 0;
            for (String className : PLUGIN_CLASSES) {
                Class<?> plugin = find(className);
                if (plugin == null) {
                    continue;
                }
                blockStateRefs += clearRuleBlockStates(plugin);
                duplicateItems += dedupeRuleItems(plugin);
            }

            // Logged once, the first time anything was released.
            if ((blockStateRefs != 0 || duplicateItems != 0) && !logged) {
                logged = true;
                LOGGER.info("prinenia: released {} XyCraft rule block-state references and {} duplicate rule item stacks",
                        blockStateRefs, duplicateItems);
            }
        } catch (RuntimeException | LinkageError e) {
            LOGGER.debug("prinenia: could not release XyCraft's rule caches", e);
        }
    }

    @Nullable
    private static Class<?> find(String className) {
        try {
            // Passing false skips static initializers at lookup. Reading a static field later
            // still initializes the class.
            return Class.forName(className, false, XyCraftCaches.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    private static int clearRuleBlockStates(Class<?> plugin) {
        try {
            // A missing field, a value that is not a Map, or an empty map returns 0 and changes
            // nothing.
            if (!(staticField(plugin, "RuleToBlockState") instanceof Map<?, ?> ruleToBlockState)
                    || ruleToBlockState.isEmpty()) {
                return 0;
            }
            int references = 0;
            // Only Collection values add to the count, but every entry is removed. Two rules
            // holding 3 and 2 states give 5.
            for (Object value : ruleToBlockState.values()) {
                if (value instanceof Collection<?> states) {
                    references += states.size();
                }
            }
            // The map is cleared in place, so the static field keeps the same, now empty, object.
            // A map that rejects clear throws into the catch and counts 0.
            ruleToBlockState.clear();
            return references;
        } catch (RuntimeException e) {
            LOGGER.debug("prinenia: could not release XyCraft's rule block-state map", e);
            return 0;
        }
    }

    private static int dedupeRuleItems(Class<?> plugin) {
        try {
            if (!(staticField(plugin, "RuleToItems") instanceof Map<?, ?> rawMap) || rawMap.isEmpty()) {
                return 0;
            }
            @SuppressWarnings("unchecked")
            Map<Object, Object> ruleToItems = (Map<Object, Object>) rawMap;
            // A one-element array lets the lambda add to a count it could not reassign as a local.
            int[] removed = {0};
            // replaceAll writes each result back into the same map instance.
            ruleToItems.replaceAll((rule, value) -> {
                // Values that are not lists, and lists with fewer than two elements, cannot hold
                // duplicates and are returned unchanged.
                if (!(value instanceof List<?> list) || list.size() < 2) {
                    return value;
                }
                // Insertion order is kept, and putIfAbsent keeps the first stack seen for each
                // key.
                LinkedHashMap<ItemKey, ItemStack> unique = new LinkedHashMap<>(list.size());
                for (Object element : list) {
                    if (element instanceof ItemStack stack) {
                        unique.putIfAbsent(ItemKey.of(stack), stack);
                    } else {
                        // A single element that is not an ItemStack leaves the whole list
                        // unchanged, even if some keys were already collected.
                        return value;
                    }
                }
                // Without duplicates the original list object is kept rather than copied.
                if (unique.size() == list.size()) {
                    return value;
                }
                // For [A, B, A2] where A2 matches A in item, count and patch, unique holds A and
                // B, 1 is added, and the list becomes [A, B].
                removed[0] += list.size() - unique.size();
                return new ArrayList<ItemStack>(unique.values());
            });
            return removed[0];
        } catch (RuntimeException e) {
            LOGGER.debug("prinenia: could not compact XyCraft's rule item lists", e);
            return 0;
        }
    }

    @Nullable
    private static Object staticField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            if (!Modifier.isStatic(field.getModifiers()))
                return null;
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * The record's equals and hashCode combine all three components, so two stacks share a key
     * only when item, count and patch are each equal by their own equals.
     */
    private record ItemKey(Item item, int count, DataComponentPatch components) {
        private static ItemKey of(ItemStack stack) {
            return new ItemKey(stack.getItem(), stack.getCount(), stack.getComponentsPatch());
        }
    }
}
