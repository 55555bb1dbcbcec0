/*
 * Puts every read and write of the set's uid-keyed backing map behind the set's own monitor. Uids
 * are computed through getUid before the lock is taken, so only the map access itself is held.
 * removeAll goes through remove one element at a time and takes the lock once per element.
 * iterator walks a copied list of the values, so it does not see later changes, and removing
 * through it does not reach the map.
 */
package dev.prinenia.mixin.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.library.ingredients.IngredientSet;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// serializes every access to the set's backing map on the set's own monitor;
// iteration hands out a snapshot of the values, so callers never iterate the
// live map while another thread changes it.
@Mixin(value = IngredientSet.class, remap = false)
public abstract class IngredientSetMixin<V> {
	@Shadow
	private IIngredientHelper<V> ingredientHelper;
	@Shadow
	private Map<Object, V> ingredients;
	@Shadow
	private UidContext context;
	/**
	 * This is a shadow stub whose body never runs; calls are bound to the target's own getUid.
	 */
	@Shadow
	@Nullable
	private Object getUid(V ingredient) {
		throw new AssertionError();
	}

	// the put in add() takes the same lock as the other accessors
	@Redirect(method = "add", at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"))
	private Object prinenia$putLocked(Map<Object, V> map, Object uid, V ingredient) {
		synchronized (this) {
			return map.put(uid, ingredient);
		}
	}

	@Overwrite
	public boolean remove(Object value) {
		Object uid = this.getUid((V) value);
		synchronized (this) {
			// A null uid counts as absent, so remove returns false without touching the map.
			return uid != null && this.ingredients.remove(uid) != null;
		}
	}

	@Overwrite
	public boolean removeAll(Collection<?> c) {
		Objects.requireNonNull(c);
		boolean modified = false;
		// The non-short-circuit |= means every element is tried even after a success; the result
		// is true if at least one was removed.
		for (Object o : c) modified |= this.remove(o);
		return modified;
	}

	@Overwrite
	public boolean contains(Object o) {
		var ingredientType = this.ingredientHelper.getIngredientType();
		Class<? extends V> ingredientClass = ingredientType.getIngredientClass();
		// An object of another class returns false before any uid is computed or the lock is
		// taken.
		if (!ingredientClass.isInstance(o)) {
			return false;
		}
		var ingredient = ingredientClass.cast(o);
		var key = this.getUid(ingredient);
		synchronized (this) {
			return key != null && this.ingredients.containsKey(key);
		}
	}

	@Overwrite
	public Optional<V> getByLegacyUid(String uid) {
		synchronized (this) {
			// First tries the string as a direct map key. On a miss, it scans every value and
			// computes its unique id in this context, so a miss costs time linear in the size, and
			// the lock is held throughout.
			V ingredient = ingredients.get(uid);
			if (ingredient != null) {
				return Optional.of(ingredient);
			}

			for (V next : ingredients.values()) {
				String uniqueId = ingredientHelper.getUniqueId(next, context);
				if (uid.equals(uniqueId)) {
					return Optional.of(next);
				}
			}

			return Optional.empty();
		}
	}

	@Overwrite
	public void clear() {
		synchronized (this) {
			ingredients.clear();
		}
	}

	@Overwrite
	public Iterator<V> iterator() {
		synchronized (this) {
			return new ArrayList<>(this.ingredients.values()).iterator();
		}
	}

	@Overwrite
	public int size() {
		synchronized (this) {
			return this.ingredients.size();
		}
	}
}
