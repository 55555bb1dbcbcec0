// Stand-in for JEI (not the real mod): the wrapper of a stack with data: its item, a compound of its data, its count.
package mezz.jei.common.ingredients.itemStacks;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FullTypedItemStack extends TypedItemStack {
    private final Holder<Item> item;
    /**
     * JEI's real FullTypedItemStack keeps the stack's data component patch here, not a
     * CompoundTag.
     */
    private final CompoundTag tag;
    private final int count;
    private ItemStack stack;

    public FullTypedItemStack(Holder<Item> item, CompoundTag tag, int count) {
        this.item = item;
        this.tag = copyTag(tag);
        this.count = count;
    }

    FullTypedItemStack(Holder<Item> item, CompoundTag tag, int count, ItemStack stack) {
        this(item, tag, count);
        this.stack = stack.copy();
    }

    private static CompoundTag copyTag(CompoundTag tag) {
        return tag.copy();
    }

    public CompoundTag getTag() {
        return tag;
    }

    @Override
    protected Item getItem() {
        return item.value();
    }

    @Override
    protected ItemStack createItemStackUncached() {
        return stack != null ? stack.copy() : new ItemStack(item, count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FullTypedItemStack typed && typed.item.value() == item.value()
                && typed.count == count && typed.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return item.value().hashCode() * 31 + tag.hashCode();
    }

    @Override
    public String toString() {
        return "TypedItemStack[" + item.value() + " x" + count + " " + tag + "]";
    }
}
