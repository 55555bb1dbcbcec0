/*
 * Builds by reflection a small sample of arcane anvil recipe objects, at most one of each of four
 * kinds, from the first enabled spell, the first non-air item in two lists held by a finder
 * object, and the first registered item the orb data accepts. The spell and orb lookups are cached
 * in volatile fields, the spell as a list of zero or one entries. oneSpell and oneLevel narrow
 * spell and level ranges down to a single value each.
 */
package dev.prinenia;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ArcaneRecipeExamples {
    private static final Logger LOGGER = LogManager.getLogger(ArcaneRecipeExamples.class);
    private static final String RECIPE = "io.redspace.ironsspellbooks.jei.ArcaneAnvilJeiRecipe";
    private static final String SPELL = "io.redspace.ironsspellbooks.api.spells.AbstractSpell";
    private static final String SPELLS = "io.redspace.ironsspellbooks.api.registry.SpellRegistry";
    private static final String ORB = "io.redspace.ironsspellbooks.item.UpgradeOrbTypeData";

    /**
     * Guards the one-time MixinApplied.mark call and summary log after a successful build.
     */
    private static volatile boolean marked;
    private static volatile List<?> oneSpell;
    private static volatile Item upgradeOrb;

    private ArcaneRecipeExamples() {
    }

    /**
     * Kinds are added in this order: spell with its minimum level, imbueable item with the spell,
     * upgradeable item with the orb, and the spell alone; a kind whose required inputs are missing
     * is left out.
     */
    public static List<Object> oneOfEach(Object vanillaFactory, Object finder) {
        ArrayList<Object> recipes = new ArrayList<>(4);
        // Any failure, including a missing class or constructor, discards recipes already built
        // and returns an empty list without marking.
        try {
            Class<?> recipe = Class.forName(RECIPE);
            Class<?> spellType = Class.forName(SPELL);
            Object spell = firstSpell();
            if (spell != null) {
                int level = minLevel(spell);
                recipes.add(recipe.getConstructor(spellType, int.class).newInstance(spell, level));
            }
            Item imbue = firstItem(finder, "imbueable");
            if (imbue != null) {
                recipes.add(recipe.getConstructor(Item.class, spellType).newInstance(imbue, spell));
            }
            Item target = firstItem(finder, "upgradeable");
            Item orb = upgradeOrb();
            if (target != null && orb != null) {
                Constructor<?> upgrade = recipe.getConstructor(Item.class, Item.class);
                recipes.add(upgrade.newInstance(target, orb));
            }
            if (spell != null) {
                recipes.add(recipe.getConstructor(spellType).newInstance(spell));
            }
        } catch (Throwable failure) {
            LOGGER.error("prinenia: arcane anvil examples were not built", failure);
            return List.of();
        }
        if (!marked) {
            marked = true;
            MixinApplied.mark("compat.ArcaneAnvilRecipeMaker");
            LOGGER.info("prinenia: arcane anvil shows {} recipe(s), one of each type", recipes.size());
        }
        return recipes;
    }

    /**
     * Caches a list holding the first spell, or an empty list when none is found; the empty list
     * is cached too, so no later search runs.
     */
    public static List<?> oneSpell() {
        List<?> cached = oneSpell;
        if (cached != null) {
            return cached;
        }
        Object spell = firstSpell();
        List<?> list = spell == null ? List.of() : List.of(spell);
        oneSpell = list;
        return list;
    }

    /**
     * Yields only min, so a range of 3 to 5 gives just 3, and an inverted range such as 5 to 3
     * gives nothing.
     */
    public static IntStream oneLevel(int min, int max) {
        if (max < min) {
            return IntStream.empty();
        }
        return IntStream.of(min);
    }

    /**
     * Reads the oneSpell cache but never fills it; only oneSpell() stores a result, so until then
     * each call scans the enabled spell list again.
     */
    private static Object firstSpell() {
        List<?> cached = oneSpell;
        if (cached != null) {
            return cached.isEmpty() ? null : cached.get(0);
        }
        try {
            Method enabled = Class.forName(SPELLS).getMethod("getEnabledSpells");
            Object result = enabled.invoke(null);
            // A result that is not a List, an empty list, or one holding only nulls and classes
            // ending in NoneSpell gives null.
            if (result instanceof List<?> spells) {
                for (Object spell : spells) {
                    if (spell == null) {
                        continue;
                    }
                    String name = spell.getClass().getName();
                    if (name.endsWith("NoneSpell")) {
                        continue;
                    }
                    return spell;
                }
            }
            return null;
        } catch (ReflectiveOperationException failure) {
            LOGGER.error("prinenia: arcane anvil could not read the spell list", failure);
            return null;
        }
    }

    private static int minLevel(Object spell) {
        try {
            Object level = spell.getClass().getMethod("getMinLevel").invoke(spell);
            // A non-Integer result or a level of zero or below falls back to 1.
            if (!(level instanceof Integer value) || value.intValue() <= 0) {
                return 1;
            }
            return value.intValue();
        } catch (ReflectiveOperationException failure) {
            LOGGER.error("prinenia: arcane anvil could not read a spell level", failure);
            return 1;
        }
    }

    private static Item firstItem(Object finder, String fieldName) {
        if (finder == null) {
            return null;
        }
        try {
            // getDeclaredField looks only at the finder's own class, not its superclasses, so the
            // named field must be declared there.
            Field field = finder.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(finder);
            if (value instanceof Iterable<?> items) {
                for (Object item : items) {
                    // Returns the first Item that is not Items.AIR, or null.
                    if (item instanceof Item found && found != Items.AIR) {
                        return found;
                    }
                }
            }
            return null;
        } catch (ReflectiveOperationException failure) {
            LOGGER.error("prinenia: arcane anvil could not read {}", fieldName, failure);
            return null;
        }
    }

    private static Item upgradeOrb() {
        Item cached = upgradeOrb;
        if (cached != null) {
            // Items.AIR marks a search that found nothing, because null here means not
            // searched yet.
            return cached == Items.AIR ? null : cached;
        }
        try {
            // has is called as a static method on a new stack of each registered item in registry
            // order, and the first TRUE answer wins.
            Method has = Class.forName(ORB).getMethod("has", ItemStack.class);
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) {
                    continue;
                }
                Object present = has.invoke(null, new ItemStack(item));
                if (Boolean.TRUE.equals(present)) {
                    upgradeOrb = item;
                    return item;
                }
            }
        } catch (ReflectiveOperationException failure) {
            LOGGER.error("prinenia: arcane anvil could not find an upgrade orb", failure);
        }
        // A failed lookup is cached as well, so neither an empty search nor a reflection error is
        // retried.
        upgradeOrb = Items.AIR;
        return null;
    }
}
