/*
 * Edits one named anvil event-handler class with ASM tree nodes and ignores every other class
 * passed to prepare. Inside each method it pairs an ItemStack display-name call with the
 * Component.getString call that follows it, skipping labels, line numbers and frames between them,
 * and collapses the pair in place. The virtual call's receiver becomes the static call's argument,
 * and the String result lands where getString's did, so the surrounding code sees the same stack.
 * The edit expects exactly two pairs in the class; any other count is logged as a warning, but
 * rewrites already made stay in the class.
 */
package dev.prinenia.compat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

// Rewrites the anvil enchant handler so ItemStack.getDisplayName().getString() chains go through
// AnvilEnchantNames.display instead.
public final class AnvilEnchantFormat {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final String HANDLER = "t.tinkerswithenchants.events.AnvilEnchantHandler";
    private static final String STACK = "net/minecraft/world/item/ItemStack";
    private static final String COMPONENT = "()Lnet/minecraft/network/chat/Component;";
    private static final String TEXT = "net/minecraft/network/chat/Component";

    private AnvilEnchantFormat() {
    }

    public static void prepare(ClassNode cn) {
        if (cn == null || cn.name == null) {
            return;
        }
        if (!HANDLER.equals(cn.name.replace('/', '.'))) {
            return;
        }

        int replaced = 0;
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) {
                continue;
            }
            // toArray takes a snapshot, so set and remove during the loop do not disturb
            // iteration; a removed getString is never reached as a display-name match.
            for (AbstractInsnNode insn : mn.instructions.toArray()) {
                if (!(insn instanceof MethodInsnNode vcall) || !isDisplayName(vcall)) {
                    continue;
                }
                AbstractInsnNode next = nextReal(vcall);
                if (next instanceof MethodInsnNode getString && isGetString(getString)) {
                    // Replace the two-call chain with one static call that takes the stack and returns the String.
                    mn.instructions.set(vcall, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            "dev/prinenia/AnvilEnchantNames",
                            "display",
                            "(" + STACK + ")Ljava/lang/String;",
                            false));
                    mn.instructions.remove(getString);
                    replaced++;
                }
            }
        }

        if (replaced != 2) {
            LOGGER.warn("prinenia: anvil enchant name skip found {} display-name calls", replaced);
            return;
        }
        LOGGER.info("prinenia: anvil recipe registration skips tool names on enchant debug lines");
    }

    private static boolean isDisplayName(MethodInsnNode i) {
        if (i.getOpcode() != Opcodes.INVOKEVIRTUAL
                || !STACK.equals(i.owner)
                || !COMPONENT.equals(i.desc)) {
            return false;
        }
        // Either name is accepted, so the match holds whichever of the two the call site carries.
        return "m_41611_".equals(i.name) || "getDisplayName".equals(i.name);
    }

    private static boolean isGetString(MethodInsnNode i) {
        return i.getOpcode() == Opcodes.INVOKEINTERFACE
                && TEXT.equals(i.owner)
                && "getString".equals(i.name)
                && "()Ljava/lang/String;".equals(i.desc);
    }

    private static AbstractInsnNode nextReal(AbstractInsnNode from) {
        AbstractInsnNode cur = from.getNext();
        // ASM gives labels, line numbers and frames a negative opcode, so only a real instruction
        // ends the walk; null means the method ended first and no pair is formed.
        while (cur != null && cur.getOpcode() < 0) {
            cur = cur.getNext();
        }
        return cur;
    }
}
