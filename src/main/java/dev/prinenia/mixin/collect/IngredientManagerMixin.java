/*
 * Replaces JEI's runtime add and remove of ingredients so that listener callbacks run over a copy
 * of the listener list, taken under the list's own monitor, while registration and shutdown change
 * the list under that same monitor. Adding filters each ingredient first: ones the helper reports
 * as not on the server, and ones TypedIngredient rejects, are logged and skipped, and only the
 * rest are stored and announced. Both paths look up the type's IngredientInfo once, change it,
 * notify the copied listeners, and then log the elapsed time in milliseconds.
 */
package dev.prinenia.mixin.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.ingredients.TypedIngredient;
import mezz.jei.common.util.ErrorUtil;
import mezz.jei.library.ingredients.IngredientInfo;
import mezz.jei.library.ingredients.IngredientManager;
import mezz.jei.library.ingredients.RegisteredIngredients;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = IngredientManager.class, remap = false)
public abstract class IngredientManagerMixin implements IIngredientManager {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Holds the IngredientInfo for each ingredient type; it is looked up once per call, and its
	 * helper is reused for every ingredient in the collection.
	 */
	@Shadow
	private RegisteredIngredients registeredIngredients;
	/**
	 * Shared by adding, removing, registering and shutdown; every access in this class holds this
	 * list's own monitor.
	 */
	@Shadow
	private List<IIngredientListener> listeners;

	@Overwrite
	public <V> void addIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
		ErrorUtil.checkNotNull(ingredientType, "ingredientType");
		// A null type or an empty collection is rejected here, before any lookup, timing or
		// logging happens.
		ErrorUtil.checkNotEmpty(ingredients, "ingredients");

		IngredientInfo<V> ingredientInfo = registeredIngredients.getIngredientInfo(ingredientType);
		IIngredientHelper<V> ingredientHelper = ingredientInfo.getIngredientHelper();

		long started = System.nanoTime();
		// Sized to the input, which is the upper bound because each ingredient contributes at most
		// one entry.
		List<ITypedIngredient<V>> validTypedIngredients = new ArrayList<>(ingredients.size());
		for (var ingredient : ingredients) {
			if (!ingredientHelper.isIngredientOnServer(ingredient)) {
				LOGGER.warn("Attempted to add an Ingredient that is not on the server: {}", ingredientHelper.getErrorInfo(ingredient));
				continue;
			}

			var typedIngredient = TypedIngredient.createAndFilterInvalid(
				ingredientHelper,
				ingredientType,
				ingredient,
				false
			);
			if (typedIngredient == null) {
				LOGGER.warn("Attempted to add an invalid ingredient at runtime: {}", ingredientHelper.getErrorInfo(ingredient));
				continue;
			}

			validTypedIngredients.add(typedIngredient);
		}

		// This runs even when every ingredient was skipped, so both the info and the listeners can
		// receive an empty list.
		ingredientInfo.addIngredients(validTypedIngredients);

		// snapshot listeners rather than holding the lock into the callbacks:
		// a listener that registers another listener during its callback would
		// otherwise modify the list while it is being iterated
		List<IIngredientListener> snapshot;
		synchronized (listeners) {
			snapshot = List.copyOf(listeners);
		}
		if (!snapshot.isEmpty()) {
			snapshot.forEach(l -> l.onIngredientsAdded(ingredientHelper, validTypedIngredients));
		}

		long elapsedNs = System.nanoTime() - started;
		// Integer division truncates toward zero, so 1_999_999 ns is logged as 1 ms.
		long elapsedMs = elapsedNs / 1_000_000;
		LOGGER.info(
			"Ingredients are being added at runtime: {} {} ({} ms)",
			ingredients.size(),
			ingredientType.getIngredientClass().getName(),
			elapsedMs
		);
	}

	@Overwrite
	public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
		ErrorUtil.checkNotNull(ingredientType, "ingredientType");
		ErrorUtil.checkNotEmpty(ingredients, "ingredients");

		IngredientInfo<V> ingredientInfo = registeredIngredients.getIngredientInfo(ingredientType);
		IIngredientHelper<V> ingredientHelper = ingredientInfo.getIngredientHelper();

		long started = System.nanoTime();
		// Unlike adding, removal does no per-ingredient server check and logs no warning; the
		// whole collection is converted in one call through this manager.
		List<ITypedIngredient<V>> typedIngredients = TypedIngredient.createAndFilterInvalidNonnullList(
			this,
			ingredientType,
			ingredients,
			false
		);
		ingredientInfo.removeIngredients(typedIngredients);

		// snapshot: see addIngredientsAtRuntime
		List<IIngredientListener> snapshot;
		synchronized (listeners) {
			snapshot = List.copyOf(listeners);
		}
		if (!snapshot.isEmpty()) {
			snapshot.forEach(l -> l.onIngredientsRemoved(ingredientHelper, typedIngredients));
		}

		long elapsedNs = System.nanoTime() - started;
		long elapsedMs = elapsedNs / 1_000_000;
		LOGGER.info(
			"Ingredients are being removed at runtime: {} {} ({} ms)",
			ingredients.size(),
			ingredientType.getIngredientClass().getName(),
			elapsedMs
		);
	}

	@Overwrite
	public void registerIngredientListener(IIngredientListener listener) {
		ErrorUtil.checkNotNull(listener, "listener");
		// This is the same monitor the add and remove paths hold while copying, so a copy is never
		// taken while the list is being grown.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Overwrite
	public void onRuntimeStopped() {
		// Callbacks already running on an earlier copy still finish with the old listeners; only
		// later copies see the empty list.
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
