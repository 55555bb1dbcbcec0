// Stand-in for JEI (not the real mod): JEI's wrapper of an item stack; the stack is built on demand and cached.
package mezz.jei.common.ingredients.itemStacks;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public abstract class TypedItemStack implements ITypedIngredient<ItemStack> {
    private static final LoadingCache<TypedItemStack, ItemStack> CACHE = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(CacheLoader.from(TypedItemStack::createItemStackUncached));

    /** A plain stack (no components, count 1) gets a light wrapper; others keep their data. */
    public static ITypedIngredient<ItemStack> create(ItemStack stack) {
        if (stack.getComponentsPatch().isEmpty() && stack.getCount() == 1) {
            return new NormalizedTypedItem(stack.getItemHolder());
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("components", stack.getComponentsPatch().toString());
        return new FullTypedItemStack(stack.getItemHolder(), tag, stack.getCount(), stack);
    }

    public static ITypedIngredient<ItemStack> create(ItemLike itemLike) {
        return new NormalizedTypedItem(itemLike.asItem().builtInRegistryHolder());
    }

    @Override
    public IIngredientType<ItemStack> getType() {
        return VanillaTypes.ITEM_STACK;
    }

    @Override
    public ItemStack getIngredient() {
        return CACHE.getUnchecked(this);
    }

    protected abstract Item getItem();

    protected abstract ItemStack createItemStackUncached();
}
