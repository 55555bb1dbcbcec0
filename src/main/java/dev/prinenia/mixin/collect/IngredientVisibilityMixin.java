/*
 * Lets JEI's visibility listener list change while notifications run. Registration and shutdown
 * modify the list under its own monitor, and each notification copies it under that monitor and
 * then calls the listeners outside the lock. A listener registered during a notification is not
 * called for that notification.
 */
package dev.prinenia.mixin.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.library.ingredients.IngredientVisibility;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = IngredientVisibility.class, remap = false)
public abstract class IngredientVisibilityMixin {
	@Shadow
	private List<IIngredientVisibility.IListener> listeners;

	@Overwrite
	public void registerListener(IIngredientVisibility.IListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	@Overwrite
	public <V> void notifyListeners(Collection<ITypedIngredient<V>> typedIngredients, boolean visible) {
		// The two-argument form announces the change for every UidContext value.
		Collection<UidContext> contexts = Set.of(UidContext.values());
		notifyListeners(typedIngredients, contexts, visible);
	}

	@Overwrite
	public <V> void notifyListeners(Collection<ITypedIngredient<V>> typedIngredients, Collection<UidContext> contexts, boolean visible) {
		List<IIngredientVisibility.IListener> snapshotList;
		synchronized (this.listeners) {
			snapshotList = new ArrayList<>(this.listeners);
		}
		// The calls run outside the lock, so a listener that registers another listener does not
		// change the list being looped over.
		for (var listener : snapshotList) {
			listener.onIngredientsVisibilityChanged(typedIngredients, contexts, visible);
		}
	}

	@Overwrite
	public void onRuntimeStopped() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
