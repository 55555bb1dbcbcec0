/*
 * Applies bytecode edits to four named classes handed to prepare, which dispatches on the dotted
 * class name and ignores all others. Each edit finds its target either by exact method name and
 * descriptor through find or by scanning every call instruction. It then either swaps calls for
 * static calls into dev.prinenia helpers whose parameters mirror the original operands, or
 * prepends or replaces method code. Each edit logs an info line when it applies and a warning when
 * a target is missing; in the call-scanning edits, replacements already made stay even when the
 * warning fires.
 */
package dev.prinenia.compat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

// Bytecode edits for Apotheosis Adventure and Iron's Spells JEI registration: enchantment level lookups
// skip items without affix data, and the arcane anvil builds fewer recipes and stacks.
public final class ArcaneRegistration {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final String ADVENTURE = "dev.shadowsoffire.apotheosis.adventure.AdventureEvents";
    private static final String ENCH_LEVELS = "(Ldev/shadowsoffire/placebo/events/GetEnchantmentLevelEvent;)V";

    private static final String ARCANE = "io.redspace.ironsspellbooks.jei.ArcaneAnvilJeiRecipe";
    private static final String ARCANE_MAKER = "io.redspace.ironsspellbooks.jei.ArcaneAnvilRecipeMaker";
    private static final String GET_RECIPES = "(Lmezz/jei/api/recipe/vanilla/IVanillaRecipeFactory;"
            + "Lio/redspace/ironsspellbooks/jei/JeiPlugin$ItemFinder;)Ljava/util/List;";
    private static final String FINDER = "io.redspace.ironsspellbooks.jei.JeiPlugin$ItemFinder";
    private static final String SCROLL_OWNER = "io/redspace/ironsspellbooks/api/spells/ISpellContainer";
    private static final String SCROLL_DESC = "(Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;ILnet/minecraft/"
            + "world/item/ItemStack;)Lio/redspace/ironsspellbooks/api/spells/ISpellContainer;";
    private static final String AFFINITY_OWNER =
            "io/redspace/ironsspellbooks/api/item/curios/AffinityData";
    private static final String AFFINITY_DESC = "(Lnet/minecraft/world/item/ItemStack;"
            + "Lio/redspace/ironsspellbooks/api/item/curios/AffinityData;)V";

    private ArcaneRegistration() {
    }

    /**
     * ASM class names use slashes, so the name is converted to dots before it is compared with the
     * dotted constants.
     */
    public static void prepare(ClassNode cn) {
        if (cn == null || cn.name == null) {
            return;
        }
        String name = cn.name.replace('/', '.');
        if (ADVENTURE.equals(name)) {
            skipPlainAffixes(cn);
        } else if (ARCANE.equals(name)) {
            reuseRecipeTags(cn);
            oneStackPerRecipe(cn);
        } else if (ARCANE_MAKER.equals(name)) {
            oneArcaneRecipePerType(cn);
        } else if (FINDER.equals(name)) {
            classifyItemsOnce(cn);
        }
    }

    /**
     * Prepends an early-return guard to enchLevels, so the rest of the method runs only when
     * AffixLevelSkip.plain is false for the event's stack.
     */
    private static void skipPlainAffixes(ClassNode cn) {
        MethodNode mn = find(cn, "enchLevels", ENCH_LEVELS);
        if (mn == null || mn.instructions == null) {
            LOGGER.warn("prinenia: affix level check left unchanged; enchLevels changed shape");
            return;
        }

        LabelNode cont = new LabelNode();
        InsnList add = new InsnList();
        // Loading slot 1 as the event relies on enchLevels being an instance method, where slot 0
        // holds this and slot 1 the only parameter.
        add.add(new VarInsnNode(Opcodes.ALOAD, 1));
        add.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL,
                "dev/shadowsoffire/placebo/events/GetEnchantmentLevelEvent",
                "getStack",
                "()Lnet/minecraft/world/item/ItemStack;",
                false));
        add.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "dev/prinenia/AffixLevelSkip",
                "plain",
                "(Lnet/minecraft/world/item/ItemStack;)Z",
                false));
        // plain returns a boolean as an int: 0 makes IFEQ jump to cont and the original body runs;
        // 1 falls through to RETURN, which is valid because the method returns void.
        add.add(new JumpInsnNode(Opcodes.IFEQ, cont));
        add.add(new InsnNode(Opcodes.RETURN));
        add.add(cont);
        // cont is a jump target at method entry with unchanged locals and an empty stack, so an
        // F_SAME frame describes it for the verifier.
        add.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        // insert with no anchor puts the guard before every existing instruction, so it runs first
        // on each call.
        mn.instructions.insert(add);
        // The guard never holds more than one value on the stack at a time, so this bound covers
        // it.
        mn.maxStack = Math.max(mn.maxStack, 2);
        LOGGER.info("prinenia: enchantment levels skip items that have no affix data");
    }

    /**
     * Redirects every matching scroll-container and affinity-set call in any method of the class
     * to ArcaneRecipeTags helpers. Each helper's descriptor keeps the original's argument order
     * and count, with Object in place of the spell, container and affinity types, so the operands
     * already pushed are consumed unchanged.
     */
    private static void reuseRecipeTags(ClassNode cn) {
        int scrolls = 0;
        int affinity = 0;
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) {
                continue;
            }
            for (AbstractInsnNode insn : mn.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode call)) {
                    continue;
                }
                if ("createScrollContainer".equals(call.name)
                        && SCROLL_OWNER.equals(call.owner)
                        && SCROLL_DESC.equals(call.desc)) {
                    mn.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            "dev/prinenia/ArcaneRecipeTags",
                            "applyScroll",
                            "(Ljava/lang/Object;ILnet/minecraft/world/item/ItemStack;)Ljava/lang/Object;",
                            false));
                    scrolls++;
                } else if ("set".equals(call.name)
                        && AFFINITY_OWNER.equals(call.owner)
                        && AFFINITY_DESC.equals(call.desc)) {
                    mn.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            "dev/prinenia/ArcaneRecipeTags",
                            "applyAffinity",
                            "(Lnet/minecraft/world/item/ItemStack;Ljava/lang/Object;)V",
                            false));
                    affinity++;
                }
            }
        }
        // Either count being zero counts as a miss, even if calls of the other kind were already
        // rewritten above.
        if (scrolls == 0 || affinity == 0) {
            LOGGER.warn("prinenia: arcane anvil tag reuse found {} scroll calls and {} affinity calls", scrolls, affinity);
            return;
        }
        LOGGER.info("prinenia: arcane anvil reuses stored spell tags");
    }

    /**
     * Throws away the whole body of getRecipes and replaces it with a direct delegation to
     * ArcaneRecipeExamples.oneOfEach, whose list is returned as-is.
     */
    private static void oneArcaneRecipePerType(ClassNode cn) {
        MethodNode mn = find(cn, "getRecipes", GET_RECIPES);
        if (mn == null || mn.instructions == null) {
            LOGGER.warn("prinenia: arcane anvil examples left unchanged; getRecipes changed shape");
            return;
        }

        // Try-catch entries and local-variable entries point at labels in the old instructions, so
        // they are cleared with them; otherwise the written method would reference labels that no
        // longer exist.
        mn.instructions.clear();
        if (mn.tryCatchBlocks != null) {
            mn.tryCatchBlocks.clear();
        }
        if (mn.localVariables != null) {
            mn.localVariables.clear();
        }
        InsnList body = new InsnList();
        // Loading slots 0 and 1 as the factory and finder relies on getRecipes being static; the
        // new body has no branches, so no frames are added.
        body.add(new VarInsnNode(Opcodes.ALOAD, 0));
        body.add(new VarInsnNode(Opcodes.ALOAD, 1));
        body.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                "dev/prinenia/ArcaneRecipeExamples",
                "oneOfEach",
                "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/util/List;",
                false));
        body.add(new InsnNode(Opcodes.ARETURN));
        mn.instructions.add(body);
        // The two argument references are the most the new body pushes at once.
        mn.maxStack = Math.max(mn.maxStack, 2);
        LOGGER.info("prinenia: arcane anvil shows one recipe of each type");
    }

    /**
     * Replaces every registry spell-list call and every IntStream.rangeClosed call in every method
     * of the class, not only in one method. oneLevel takes the same two int bounds, so for a call
     * like rangeClosed(1, 10) both values still reach the helper.
     */
    private static void oneStackPerRecipe(ClassNode cn) {
        int spells = 0;
        int levels = 0;
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) {
                continue;
            }
            for (AbstractInsnNode insn : mn.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode call)) {
                    continue;
                }
                if ("getEnabledSpells".equals(call.name)
                        && "io/redspace/ironsspellbooks/api/registry/SpellRegistry".equals(call.owner)
                        && "()Ljava/util/List;".equals(call.desc)) {
                    // The spell list comes from ArcaneRecipeExamples.oneSpell instead of the registry.
                    mn.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            "dev/prinenia/ArcaneRecipeExamples",
                            "oneSpell",
                            "()Ljava/util/List;",
                            false));
                    spells++;
                } else if ("rangeClosed".equals(call.name)
                        && "java/util/stream/IntStream".equals(call.owner)
                        && "(II)Ljava/util/stream/IntStream;".equals(call.desc)) {
                    // The level range comes from ArcaneRecipeExamples.oneLevel instead of IntStream.rangeClosed.
                    mn.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            "dev/prinenia/ArcaneRecipeExamples",
                            "oneLevel",
                            "(II)Ljava/util/stream/IntStream;",
                            false));
                    levels++;
                }
            }
        }
        // A zero in either count means the recipe stacks still expand along that axis; rewrites of
        // the other kind made above are kept.
        if (spells == 0 || levels == 0) {
            LOGGER.warn("prinenia: arcane anvil draw still expands; found {} spell walks and {} level walks", spells, levels);
            return;
        }
        LOGGER.info("prinenia: arcane anvil draws one stack of each ingredient");
    }

    /**
     * Only the constructor taking an IIngredientManager is searched.
     */
    private static void classifyItemsOnce(ClassNode cn) {
        MethodNode mn = find(cn, "<init>", "(Lmezz/jei/api/runtime/IIngredientManager;)V");
        if (mn == null || mn.instructions == null) {
            LOGGER.warn("prinenia: item classify skipped; the Iron's Spells finder changed shape");
            return;
        }

        int replaced = 0;
        for (AbstractInsnNode insn : mn.instructions.toArray()) {
            // The match is by name and descriptor only, with any owner and opcode. The receiver
            // left on the stack for the original call becomes the Object argument of
            // representative, so the stack stays balanced.
            if (insn instanceof MethodInsnNode call
                    && "getAllItemStacks".equals(call.name)
                    && "()Ljava/util/Collection;".equals(call.desc)) {
                mn.instructions.set(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                        "dev/prinenia/IssItemScan", "representative",
                        "(Ljava/lang/Object;)Ljava/util/Collection;", false));
                replaced++;
            }
        }
        if (replaced == 0) {
            LOGGER.warn("prinenia: item classify skipped; getAllItemStacks was not in the finder");
            return;
        }
        LOGGER.info("prinenia: arcane anvil classifies each item once");
    }

    /**
     * Returns the first method whose name and descriptor both match exactly, or null; an overload
     * with another descriptor is never returned.
     */
    private static MethodNode find(ClassNode cn, String name, String desc) {
        for (MethodNode mn : cn.methods) {
            if (name.equals(mn.name) && desc.equals(mn.desc)) {
                return mn;
            }
        }
        return null;
    }
}
