// Stand-in for JEI (not the real mod): the wrapper of a plain item (no components, count 1).
package mezz.jei.common.ingredients.itemStacks;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class NormalizedTypedItem extends TypedItemStack {
    private final Holder<Item> item;

    NormalizedTypedItem(Holder<Item> item) {
        this.item = item;
    }

    @Override
    protected Item getItem() {
        return item.value();
    }

    @Override
    protected ItemStack createItemStackUncached() {
        return new ItemStack(item);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NormalizedTypedItem typed && typed.item.value() == item.value();
    }

    @Override
    public int hashCode() {
        return item.value().hashCode();
    }

    @Override
    public String toString() {
        return "TypedItem[" + item.value() + "]";
    }
}
