/*
 * Rewrites ASM method nodes of the JEI classes listed in TARGETS, matched by internal class name
 * and by method name joined to its descriptor. Each matched method gets new locals past its old
 * maxLocals, one per argument slot (and one for this). A prefix at entry copies the arguments into
 * them, and the body's loads, stores and increments of argument slots are pointed at the copies.
 * prepare is the entry point and records handled signatures per ClassNode in PREPARED. fix does
 * the rewrite, argumentEnd sizes the argument area, and removeFrames drops the stack map frames,
 * because they describe the old slot layout.
 */
package dev.prinenia.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Copies the arguments of selected JEI methods into fresh local slots at method entry and points the
 * method body at those copies, so the original argument slots stay untouched for mixin callbacks.
 */
public final class LocalSlotFixer {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The descriptor part after "render" is reused to build the other two names listed for
     * RecipesGui, so all three entries share one descriptor.
     */
    private static final String RENDER_GUI = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V";

    /**
     * Keys use slash-separated internal names as found in ClassNode.name. Values are name plus
     * descriptor with no separator, the same string prepare builds.
     */
    private static final Map<String, Set<String>> TARGETS = Map.of(
            "mezz/jei/library/render/FluidTankRenderer",
            Set.of("render(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/Object;II)V"),
            "mezz/jei/gui/recipes/RecipeCategoryTab",
            Set.of("draw(ZLnet/minecraft/client/gui/GuiGraphics;II)V"),
            "mezz/jei/library/gui/recipes/RecipeLayout",
            Set.of("drawRecipe(Lnet/minecraft/client/gui/GuiGraphics;II)V"),
            "mezz/jei/library/recipes/collect/RecipeMap",
            Set.of("getRecipeTypes(Lmezz/jei/api/ingredients/ITypedIngredient;)Ljava/util/stream/Stream;"),
            "mezz/jei/gui/overlay/bookmarks/BookmarkOverlay",
            Set.of("updateBounds(Lmezz/jei/api/gui/handlers/IGuiProperties;Ljava/util/Set;)V",
                    "createInputHandler()Lmezz/jei/common/input/IInputTarget;"),
            "mezz/jei/library/load/PluginCaller",
            Set.of("callOnPlugins(Ljava/lang/String;Ljava/util/List;Ljava/util/function/Consumer;)V"),
            "mezz/jei/gui/recipes/RecipeTransferButtonController",
            Set.of("transferRecipe(ZZ)Z"),
            "mezz/jei/neoforge/platform/FluidHelper",
            Set.of("getTooltip(Ljava/util/List;Lnet/neoforged/neoforge/fluids/FluidStack;Lnet/minecraft/world/item/TooltipFlag;)V"),
            "mezz/jei/gui/recipes/lookups/IngredientLookupState",
            Set.of("create(Lmezz/jei/api/recipe/IRecipeManager;Lmezz/jei/api/recipe/IFocusGroup;Ljava/util/List;Lmezz/jei/common/transfer/RecipeTransferService;)Lmezz/jei/gui/recipes/lookups/ILookupState;"),
            "mezz/jei/gui/recipes/RecipesGui",
            Set.of(
                    RENDER_GUI,
                    "m_88315_" + RENDER_GUI.substring("render".length()),
                    "method_25394" + RENDER_GUI.substring("render".length())
            )
    );
    /**
     * Weak keys let a ClassNode's record be collected along with the node. prepare also locks the
     * map around computeIfAbsent.
     */
    private static final Map<ClassNode, Set<String>> PREPARED = Collections.synchronizedMap(new WeakHashMap<>());

    private LocalSlotFixer() {
    }

    public static void prepare(ClassNode classNode) {
        if (classNode == null) {
            return;
        }
        // Classes not in TARGETS return here, so prepare can be called for any class.
        Set<String> methods = TARGETS.get(classNode.name);
        if (methods == null) {
            return;
        }

        Set<String> prepared;
        synchronized (PREPARED) {
            prepared = PREPARED.computeIfAbsent(classNode, ignored -> new HashSet<>());
        }
        for (MethodNode method : classNode.methods) {
            String signature = method.name + method.desc;
            if (!methods.contains(signature)) {
                continue;
            }
            // Locking the per-class set makes the check and the add one step. A second rewrite
            // would copy the already-moved locals again and shift every argument once more.
            synchronized (prepared) {
                if (!prepared.add(signature))
                    continue;
            }
            // Only methods that fix changed are logged. A static method with no arguments is
            // recorded but left unchanged.
            if (fix(method)) {
                LOGGER.info("prinenia: moved JEI's reused argument slots out of {}.{} for mixin callbacks",
                        classNode.name, method.name);
            }
        }
    }

    private static boolean fix(MethodNode method) {
        // For the instance method draw(ZLGuiGraphics;II)V, slot 0 is this, then boolean 1,
        // GuiGraphics 2, int 3 and int 4, so argumentEnd is 5.
        int argumentEnd = argumentEnd(method);
        if (argumentEnd == 0) {
            return false;
        }

        boolean isStatic = (method.access & Opcodes.ACC_STATIC) != 0;
        // Indexed by old slot. For a long or double only the first slot gets an entry, which is
        // the only index instructions use for it.
        int[] shadow = new int[argumentEnd];
        // Copies start at maxLocals so they cannot collide with any local the body already uses.
        // If maxLocals is 7 in the draw example, this goes to 7, the arguments to 8 through 11,
        // and maxLocals becomes 12.
        int nextLocal = method.maxLocals;
        InsnList prefix = new InsnList();
        if (!isStatic) {
            shadow[0] = nextLocal++;
            prefix.add(new VarInsnNode(Opcodes.ALOAD, 0));
            prefix.add(new VarInsnNode(Opcodes.ASTORE, shadow[0]));
        }

        int slot = isStatic ? 0 : 1;
        for (Type type : Type.getArgumentTypes(method.desc)) {
            shadow[slot] = nextLocal;
            nextLocal += type.getSize();
            // getOpcode picks the typed form, for example ILOAD for boolean and int, ALOAD for
            // references, and LLOAD or DLOAD for two-slot types.
            prefix.add(new VarInsnNode(type.getOpcode(Opcodes.ILOAD), slot));
            prefix.add(new VarInsnNode(type.getOpcode(Opcodes.ISTORE), shadow[slot]));
            slot += type.getSize();
        }

        // The remap runs before the prefix is inserted, so the prefix's own loads from the
        // original slots are left as they are.
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // Slots at or above argumentEnd are body locals and keep their numbers. The copies
            // start at the old maxLocals, so the two ranges never overlap.
            if (insn instanceof VarInsnNode var && var.var < argumentEnd) {
                var.var = shadow[var.var];
            } else if (insn instanceof IincInsnNode inc && inc.var < argumentEnd) {
                inc.var = shadow[inc.var];
            }
        }
        // insert with a single argument places the prefix at the start of the list, ahead of every
        // existing instruction.
        method.instructions.insert(prefix);
        method.maxLocals = nextLocal;
        removeFrames(method);
        return true;
    }

    private static int argumentEnd(MethodNode method) {
        // Two-slot types count twice. For the instance method transferRecipe(ZZ)Z the result is 1
        // + 1 + 1 = 3.
        int slot = (method.access & Opcodes.ACC_STATIC) != 0 ? 0 : 1;
        for (Type type : Type.getArgumentTypes(method.desc)) {
            slot += type.getSize();
        }
        return slot;
    }

    private static void removeFrames(MethodNode method) {
        // Frames are collected first so the list is not changed while it is being walked with
        // getNext.
        List<AbstractInsnNode> frames = new ArrayList<>();
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof FrameNode) {
                frames.add(insn);
            }
        }
        for (AbstractInsnNode frame : frames) {
            method.instructions.remove(frame);
        }
    }
}
