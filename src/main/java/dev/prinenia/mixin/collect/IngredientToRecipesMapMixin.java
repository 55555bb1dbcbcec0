/*
 * Routes JEI's ingredient-to-recipes map into a CompactRecipeIndex that is created on the first
 * addExact. get and compact read the field without creating it, so before any add, a lookup
 * returns an empty immutable list and compact does nothing.
 */
package dev.prinenia.mixin.collect;

import dev.prinenia.CompactRecipeIndex;
import dev.prinenia.MixinApplied;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.library.recipes.collect.IngredientToRecipesMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = IngredientToRecipesMap.class, remap = false)
public abstract class IngredientToRecipesMapMixin<R> {
	@Unique
	private static volatile boolean prinenia$marked = false;
	/**
	 * Volatile so that the unlocked reads in get, compact and the fast path see an index published
	 * by another thread fully built.
	 */
	@Unique
	private volatile CompactRecipeIndex<R> prinenia$index;

	@Unique
	private CompactRecipeIndex<R> prinenia$index() {
		// double-checked lazy creation: the fast path is a volatile read, the
		// first install happens under the instance lock so only one index is
		// ever created
		CompactRecipeIndex<R> existing = this.prinenia$index;
		if (existing != null) {
			return existing;
		}

		synchronized (this) {
			existing = this.prinenia$index;
			if (existing == null) {
				existing = new CompactRecipeIndex<>();
				this.prinenia$index = existing;
			}
			return existing;
		}
	}

	@Overwrite
	public void addExact(R recipe, IIngredientType<?> ingredientType, Object uid) {
		if (!prinenia$marked) {
			prinenia$marked = true;
			MixinApplied.mark("collect.IngredientToRecipesMapMixin");
		}

		// Each add goes through the lazy getter, so the first add on any thread creates the single
		// shared index.
		prinenia$index().add(ingredientType, uid, recipe);
	}

	@Overwrite
	public List<R> get(IIngredientType<?> ingredientType, Object uid) {
		CompactRecipeIndex<R> storage = this.prinenia$index;
		if (storage == null) {
			return List.of();
		}
		return storage.get(ingredientType, uid);
	}

	@Overwrite
	public void compact() {
		CompactRecipeIndex<R> index = this.prinenia$index;
		if (index != null) {
			index.compact();
		}
	}
}
