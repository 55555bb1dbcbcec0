package dev.prinenia.mixin.collect;

import dev.prinenia.IngredientUidIndexCalls;
import dev.prinenia.MixinApplied;

import java.lang.invoke.MethodHandle;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import mezz.jei.api.ingredients.IIngredientType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// serializes the index's lookups and mutations behind one private reentrant
// lock. each entry point (get, get(exact, grouping), computeExactIfAbsent,
// computeGroupingIfAbsent, forEach) runs its original body through a method
// handle while holding the lock. a thread that already holds the lock runs
// the original body directly, so nested calls never re-acquire it. if a
// handle could not be resolved, the original body runs unguarded.
@Mixin(targets = "mezz.jei.library.recipes.collect.IngredientUidIndex", remap = false)
public abstract class IngredientUidIndexMixin {
	// created lazily under the instance monitor
	@Unique
	private volatile ReentrantLock prinenia$registrationLock;

	@Unique
	private ReentrantLock prinenia$lock() {
		// Double-checked creation: the volatile field makes the installed lock visible to other
		// threads, and only one lock is ever created per instance.
		ReentrantLock existing = this.prinenia$registrationLock;
		if (existing != null) {
			return existing;
		}
		synchronized (this) {
			existing = this.prinenia$registrationLock;
			if (existing == null) {
				existing = new ReentrantLock();
				this.prinenia$registrationLock = existing;
			}
			return existing;
		}
	}

	// --- get(type, uid) -----------------------------------------------------

	@Inject(method = "get(Lmezz/jei/api/ingredients/IIngredientType;Ljava/lang/Object;)Lmezz/jei/library/recipes/collect/MatchBuckets;",
		at = @At("HEAD"), cancellable = true, remap = false)
	private void prinenia$lockGet(IIngredientType<?> type, Object uid,
								 CallbackInfoReturnable<Object> cir) {
		// A null handle means this entry point is not guarded at all, and concurrent callers reach
		// the body unlocked.
		MethodHandle one = IngredientUidIndexCalls.getOne();
		// no resolved handle -> the original body runs unguarded
		if (one == null) {
			return;
		}
		// already held by this thread -> run the original body, no re-acquire
		if (this.prinenia$lock().isHeldByCurrentThread()) {
			// When call.run() comes back into this method on the same thread, the lock is already
			// held, so returning here lets the original body run instead of guarding again.
			return;
		}
		this.prinenia$guard(cir, IngredientUidIndexCalls.getCall(this, one, type, uid));
	}

	// --- get(type, exactUid, groupingUid) -----------------------------------

	@Inject(method = "get(Lmezz/jei/api/ingredients/IIngredientType;Ljava/lang/Object;Ljava/lang/Object;)Lmezz/jei/library/recipes/collect/MatchBuckets;",
		at = @At("HEAD"), cancellable = true, remap = false)
	private void prinenia$lockGetPair(IIngredientType<?> type, Object exactUid, Object groupingUid,
									 CallbackInfoReturnable<Object> cir) {
		MethodHandle pair = IngredientUidIndexCalls.getPair();
		if (pair == null || this.prinenia$lock().isHeldByCurrentThread()) {
			return;
		}
		this.prinenia$guard(cir, IngredientUidIndexCalls.getPairCall(this, pair, type, exactUid, groupingUid));
	}

	// --- computeExactIfAbsent / computeGroupingIfAbsent ---------------------

	@Inject(method = "computeExactIfAbsent",
		at = @At("HEAD"), cancellable = true, remap = false)
	private void prinenia$lockComputeExact(IIngredientType<?> type, Object key, Supplier<?> supplier,
					CallbackInfoReturnable<Object> cir) {
		MethodHandle compute = IngredientUidIndexCalls.computeExact();
		if (compute == null || this.prinenia$lock().isHeldByCurrentThread()) {
			return;
		}
		// The supplier is wrapped by guarding before the original body receives it.
		this.prinenia$guard(cir, IngredientUidIndexCalls.computeCall(
			this, compute, type, key, IngredientUidIndexCalls.guarding(supplier)));
	}

	@Inject(method = "computeGroupingIfAbsent",
		at = @At("HEAD"), cancellable = true, remap = false)
	private void prinenia$lockComputeGrouping(IIngredientType<?> type, Object key, Supplier<?> supplier,
						 CallbackInfoReturnable<Object> cir) {
		MethodHandle compute = IngredientUidIndexCalls.computeGrouping();
		if (compute == null || this.prinenia$lock().isHeldByCurrentThread()) {
			return;
		}
		this.prinenia$guard(cir, IngredientUidIndexCalls.computeCall(
			this, compute, type, key, IngredientUidIndexCalls.guarding(supplier)));
	}

	// --- forEach(EntryConsumer) ---------------------------------------------

	// iterating under the lock keeps the iteration from interleaving with a
	// concurrent mutation of the index
	@Inject(method = "forEach(Lmezz/jei/library/recipes/collect/IngredientUidIndex$EntryConsumer;)V",
		at = @At("HEAD"), cancellable = true, remap = false)
	private void prinenia$lockForEach(@Coerce Object callback, CallbackInfo ci) {
		MethodHandle each = IngredientUidIndexCalls.forEach();
		if (each == null || this.prinenia$lock().isHeldByCurrentThread()) {
			return;
		}
		this.prinenia$guardVoid(ci, IngredientUidIndexCalls.forEachCall(this, each, callback));
	}

	// --- the shared re-entrant guard ----------------------------------------

	// acquires the lock, runs the original body through the call, publishes
	// its return value and always unlocks, even if the body throws. nested
	// calls made by the body see the lock held and run directly.
	@Unique
	private void prinenia$guard(CallbackInfoReturnable<Object> cir, IngredientUidIndexCalls.Call call) {
		ReentrantLock lock = this.prinenia$lock();
		// A thread that already holds the lock returns without taking it again; the callers also
		// check this before building the call.
		if (lock.isHeldByCurrentThread()) {
			return;
		}
		// Marked on every guarded call, before the lock is taken.
		MixinApplied.mark("collect.IngredientUidIndexMixin");
		// Locked outside the try, so a failed acquire never reaches the unlock in finally.
		lock.lock();
		try {
			// setReturnValue also cancels, so once the guarded call returns the original body is
			// not run a second time.
			cir.setReturnValue(call.run());
		} catch (Throwable t) {
			// cancel so the original body does not run again, then rethrow
			cir.cancel();
			IngredientUidIndexCalls.rethrow(t);
		} finally {
			lock.unlock();
		}
	}

	// --- the shared re-entrant guard, void flavor ---------------------------

	// void twin of prinenia$guard for forEach; identical lock discipline.
	@Unique
	private void prinenia$guardVoid(CallbackInfo ci, IngredientUidIndexCalls.Call call) {
		ReentrantLock lock = this.prinenia$lock();
		if (lock.isHeldByCurrentThread()) {
			return;
		}
		MixinApplied.mark("collect.IngredientUidIndexMixin");
		lock.lock();
		try {
			call.run();
			// Cancelled only after the body has finished, so forEach returns without running its
			// body again.
			ci.cancel();
		} catch (Throwable t) {
			ci.cancel();
			IngredientUidIndexCalls.rethrow(t);
		} finally {
			lock.unlock();
		}
	}
}
