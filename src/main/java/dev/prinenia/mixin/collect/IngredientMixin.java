package dev.prinenia.mixin.collect;

import dev.prinenia.AnvilEnchantCache;
import dev.prinenia.MixinApplied;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// while an anvil / grindstone scan is active, Ingredient.of(TagKey) reuses one
// dissolved tag ingredient per tag instead of building a new one each call,
// and test() on such an ingredient is answered from the cache.
//
// the cache itself lives in dev.prinenia.AnvilEnchantCache; this mixin only
// hooks it into Ingredient. getItems() additionally resolves its stack cache
// under the instance lock.
@Mixin(Ingredient.class)
public abstract class IngredientMixin {
	/**
	 * Set when the first tag ingredient is kept, so the notice is logged only once.
	 */
	@Unique
	private static volatile boolean prinenia$marked = false;
	// first materialization of a resolved Ingredient.getItems() cache,
	// logged once
	@Unique
	private static volatile boolean prinenia$getItemsMarked = false;

	// a tag that already has a kept ingredient returns that ingredient
	@Inject(method = "of(Lnet/minecraft/tags/TagKey;)Lnet/minecraft/world/item/crafting/Ingredient;",
		at = @At("HEAD"), cancellable = true)
	private static void prinenia$reuseTag(TagKey<Item> tag,
										 CallbackInfoReturnable<Ingredient> info) {
		// Null means no ingredient is kept for this tag, so vanilla builds one.
		Ingredient reused = AnvilEnchantCache.tagIngredient(tag);
		if (reused != null) {
			info.setReturnValue(reused);
		}
	}

	// while the cache is active, the first ingredient built for a tag is kept
	// for reuse
	@Inject(method = "of(Lnet/minecraft/tags/TagKey;)Lnet/minecraft/world/item/crafting/Ingredient;",
		at = @At("RETURN"))
	private static void prinenia$keepTag(TagKey<Item> tag,
										CallbackInfoReturnable<Ingredient> info) {
		// The second check stops an ingredient already kept for this tag from being replaced, e.g.
		// one stored by another thread between the HEAD lookup and here.
		if (!AnvilEnchantCache.active() || AnvilEnchantCache.tagIngredient(tag) != null) {
			return;
		}
		prinenia$mark();
		AnvilEnchantCache.keepTagIngredient(tag, info.getReturnValue());
	}

	// a cached tag ingredient answers test() from the cache; null means the
	// cache has no answer and the vanilla check runs
	@Inject(method = "test(Lnet/minecraft/world/item/ItemStack;)Z",
		at = @At("HEAD"), cancellable = true)
	private void prinenia$tagContains(ItemStack stack, CallbackInfoReturnable<Boolean> info) {
		// Null or empty stacks skip the cache and go straight to the vanilla check.
		if (stack == null || stack.isEmpty()) {
			return;
		}

		// Cast through Object because the mixin class is not an Ingredient at compile time.
		Boolean contains = AnvilEnchantCache.tagContains((Ingredient) (Object) this, stack.getItem());
		if (contains != null) {
			info.setReturnValue(contains);
		}
	}

	@Unique
	private static void prinenia$mark() {
		if (prinenia$marked) {
			return;
		}
		prinenia$marked = true;
		MixinApplied.mark("collect.IngredientMixin");
		LogManager.getLogger(IngredientMixin.class).info(
			"prinenia: anvil and grindstone scans reuse one dissolved tag "
				+ "ingredient per tag");
	}

	@Shadow
	@Nullable
	private ItemStack[] itemStacks;

	@Shadow
	private Ingredient.Value[] values;

	@Shadow
	@Nullable
	private ICustomIngredient customIngredient;

	@Unique
	private static void prinenia$markGetItems() {
		if (prinenia$getItemsMarked) {
			return;
		}
		prinenia$getItemsMarked = true;
		MixinApplied.mark("collect.IngredientMixin");
		LogManager.getLogger(IngredientMixin.class).info(
			"prinenia: Ingredient.getItems resolves its stack cache under a lock");
	}

	@Overwrite
	public ItemStack[] getItems() {
		// the stack cache is filled and read under the instance lock, so
		// concurrent callers never see a partly built array
		synchronized (this) {
			// Filled at most once per instance; every later call returns the same array, so all
			// callers share it.
			if (this.itemStacks == null) {
				prinenia$markGetItems();
				// A custom ingredient supplies its own stacks; otherwise the stacks of each value
				// are concatenated in order.
				Stream<ItemStack> stackStream = this.customIngredient == null
					? Arrays.stream(this.values).flatMap(value -> value.getItems().stream())
					: this.customIngredient.getItems();
				// The type-and-components set drops stacks with the same item and components and
				// keeps the first in encounter order, e.g. one item listed by two values appears
				// once.
				this.itemStacks = stackStream
					.collect(Collectors.toCollection(() -> ItemStackLinkedSet.createTypeAndComponentsSet()))
					.toArray(ItemStack[]::new);
			}

			return this.itemStacks;
		}
	}
}
