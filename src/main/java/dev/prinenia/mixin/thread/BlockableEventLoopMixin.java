package dev.prinenia.mixin.thread;

import dev.prinenia.JeiLoadProgress;
import dev.prinenia.MixinApplied;
import dev.prinenia.RenderThreadGuard;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.util.thread.BlockableEventLoop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops the async pool, and any plugin hook that runs there, from touching the
 * shared client-thread task queue.
 */
@Mixin(BlockableEventLoop.class)
public abstract class BlockableEventLoopMixin {
  // pollTask drains one item off the task queue and executes it. Called off the
  // render thread whilst loading, it would drain the queue off-thread.
  @Inject(method = "pollTask", at = @At("HEAD"), cancellable = true)
  private void prinenia$guardPollTask(final CallbackInfoReturnable<Boolean> cir) {
    MixinApplied.mark("thread.BlockableEventLoopMixin");
    if (this.prinenia$offThreadClientLoop()
        && (JeiLoadProgress.isLoading() || RenderThreadGuard.isAsyncWorkerInPluginScope())) {
      // Only a client dispatch is reported; any other off-thread caller is just held off.
      if (RenderThreadGuard.isClientDispatch()) {
        RenderThreadGuard.refuseQueueDrain("run a queued client task");
      }
      // Parking 0.1 ms before reporting no task keeps a caller that loops on pollTask from
      // spinning flat out.
      LockSupport.parkNanos(100_000L);
      // Returning false reports that no task ran, so the queue is left untouched.
      cir.setReturnValue(false);
    }
  }

  /**
   * Keeps an off-thread {@code managedBlock} on the client loop from draining the
   * shared client queue while loading; it only waits until {@code hasWork} holds.
   */
  @Inject(method = "managedBlock", at = @At("HEAD"), cancellable = true)
  private void prinenia$guardManagedBlock(
      final BooleanSupplier hasWork, final CallbackInfo ci) {
    if (this.prinenia$offThreadClientLoop()
        && (JeiLoadProgress.isLoading() || RenderThreadGuard.isAsyncWorkerInPluginScope())) {
      if (RenderThreadGuard.isClientDispatch()) {
        RenderThreadGuard.refuseQueueDrain("wait for client work to run");
      }
      // Cancelling skips the original wait, which would run queued tasks. This loop only polls
      // hasWork every 0.1 ms and never returns while it stays false.
      ci.cancel();
      while (!hasWork.getAsBoolean()) {
        LockSupport.parkNanos(100_000L);
      }
      return;
    }
    // A render-thread wait reached from JER code is skipped rather than checked.
    if (RenderThreadGuard.isClientDispatch()
        && Thread.currentThread().getName().equals("Render thread")) {
      // Any frame from a class under jeresources. cancels the wait, so the call returns at once
      // without checking hasWork.
      for (final StackTraceElement element : Thread.currentThread().getStackTrace()) {
        if (element.getClassName().startsWith("jeresources.")) {
          ci.cancel();
          return;
        }
      }
    }
    RenderThreadGuard.checkClientThreadExecutor("wait for client work to run");
  }

  /**
   * True when this loop is the Client executor and the current thread is not
   * its own thread.
   */
  private boolean prinenia$offThreadClientLoop() {
    final BlockableEventLoop<?> self = (BlockableEventLoop<?>) (Object) this;
    // The match is by loop name, so every other executor passes these guards unchanged.
    return "Client".equals(self.name()) && !self.isSameThread();
  }

  // The guards below check every entry point that adds work to the client-thread
  // queue, each naming the entry point that was hit.
  @Inject(method = "execute", at = @At("HEAD"))
  private void prinenia$guardExecute(final Runnable runnable, final CallbackInfo ci) {
    RenderThreadGuard.checkClientThreadExecutor("execute a task on the client thread");
  }

  @Inject(method = "executeBlocking", at = @At("HEAD"))
  private void prinenia$guardExecuteBlocking(final Runnable runnable, final CallbackInfo ci) {
    RenderThreadGuard.checkClientThreadExecutor("submit a task and wait for it");
  }

  @Inject(method = "submit(Ljava/lang/Runnable;)Ljava/util/concurrent/CompletableFuture;", at = @At("HEAD"))
  private void prinenia$guardSubmit(final Runnable runnable, final CallbackInfoReturnable<CompletableFuture<Void>> cir) {
    RenderThreadGuard.checkClientThreadExecutor("submit a task to the client thread");
  }

  @Inject(method = "submit(Ljava/util/function/Supplier;)Ljava/util/concurrent/CompletableFuture;", at = @At("HEAD"))
  private void prinenia$guardSubmitSupplier(final Supplier<?> supplier, final CallbackInfoReturnable<CompletableFuture<?>> cir) {
    RenderThreadGuard.checkClientThreadExecutor("submit work to the client thread");
  }
}
