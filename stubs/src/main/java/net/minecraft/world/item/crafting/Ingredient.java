// Stand-in for Minecraft (not the real game): a recipe input that accepts the stacks of its values (items or a tag), or a custom ingredient's.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

import org.jetbrains.annotations.Nullable;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(Stream.empty());

    private Ingredient.Value[] values;
    @Nullable
    private ItemStack[] itemStacks;
    @Nullable
    private ICustomIngredient customIngredient;

    private Ingredient(Stream<? extends Ingredient.Value> values) {
        this.values = values.toArray(Ingredient.Value[]::new);
    }

    public Ingredient(ICustomIngredient customIngredient) {
        this.values = new Ingredient.Value[0];
        this.customIngredient = customIngredient;
    }

    public ItemStack[] getItems() {
        if (this.itemStacks == null) {
            Stream<ItemStack> stacks = customIngredient == null
                    ? Arrays.stream(values).flatMap(value -> value.getItems().stream())
                    : customIngredient.getItems();
            this.itemStacks = stacks.distinct().toArray(ItemStack[]::new);
        }
        return this.itemStacks;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        // A custom ingredient is never empty, so it is matched here by the items of its getItems,
        // whereas NeoForge calls the custom ingredient's own test.
        if (isEmpty()) {
            return stack.isEmpty();
        }
        for (ItemStack candidate : getItems()) {
            if (candidate.is(stack.getItem())) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return customIngredient == null && values.length == 0;
    }

    public boolean isCustom() {
        return customIngredient != null;
    }

    public Ingredient.Value[] getValues() {
        if (customIngredient != null) {
            throw new IllegalStateException("A custom ingredient has no values");
        }
        return values;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        return fromValues(stacks.filter(stack -> !stack.isEmpty()).map(ItemValue::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    private static Ingredient fromValues(Stream<? extends Ingredient.Value> values) {
        Ingredient ingredient = new Ingredient(values);
        return ingredient.values.length == 0 ? EMPTY : ingredient;
    }

    public interface Value {
        Collection<ItemStack> getItems();
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public Collection<ItemStack> getItems() {
            return List.of(item);
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public Collection<ItemStack> getItems() {
            Stream.Builder<ItemStack> stacks = Stream.builder();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                stacks.add(new ItemStack(holder));
            }
            return stacks.build().toList();
        }
    }
}
