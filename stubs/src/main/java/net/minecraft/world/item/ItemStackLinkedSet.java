// Stand-in for Minecraft (not the real game): insertion-ordered sets of stacks compared by item and components.
package net.minecraft.world.item;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenCustomHashSet;

import java.util.Objects;
import java.util.Set;

public final class ItemStackLinkedSet {
    public static final Hash.Strategy<ItemStack> TYPE_AND_TAG = new Hash.Strategy<>() {
        @Override
        public int hashCode(ItemStack stack) {
            return stack == null ? 0 : 31 * stack.getItem().hashCode() + stack.getComponentsPatch().hashCode();
        }

        @Override
        public boolean equals(ItemStack first, ItemStack second) {
            return first == second || first != null && second != null
                    && first.isEmpty() == second.isEmpty() && ItemStack.isSameItemSameComponents(first, second);
        }
    };

    private ItemStackLinkedSet() {
    }

    public static Set<ItemStack> createTypeAndComponentsSet() {
        return new ObjectLinkedOpenCustomHashSet<>(TYPE_AND_TAG);
    }
}
