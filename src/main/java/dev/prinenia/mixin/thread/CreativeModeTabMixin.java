package dev.prinenia.mixin.thread;

import dev.prinenia.MixinApplied;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.world.item.CreativeModeTab;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Serialises {@code CreativeModeTab.buildContents} across threads with one shared
 * lock, and logs once per tab instead of crashing when a tab adds a stack whose
 * count is not 1.
 */
@Mixin(CreativeModeTab.class)
public abstract class CreativeModeTabMixin {

  private static final Logger LOGGER = LogManager.getLogger();

  private static final Object JEI_ASYNC_BUILD_LOCK = new Object();
  // Set while this thread runs the real build inside the lock.
  private static final ThreadLocal<Boolean> JEI_ASYNC_BUILDING =
      ThreadLocal.withInitial(() -> Boolean.FALSE);
  // The tabs already reported, keyed by identity.
  private static final Set<CreativeModeTab> LOGGED_BAD_STACKS =
      Collections.newSetFromMap(new IdentityHashMap<>());

  @Inject(method = "buildContents", at = @At("HEAD"), cancellable = true)
  private void prinenia$serializeBuild(
      final CreativeModeTab.ItemDisplayParameters parameters, final CallbackInfo ci) {
    // The flag is per thread, so only the nested call from this same thread skips the lock; other
    // threads still wait on it.
    if (JEI_ASYNC_BUILDING.get()) {
      // Re-entered from the call below; let the original build run.
      return;
    }
    MixinApplied.mark("thread.CreativeModeTabMixin");
    // The outer call is cancelled, so the original body runs once, inside the nested call below.
    ci.cancel();
    synchronized (JEI_ASYNC_BUILD_LOCK) {
      JEI_ASYNC_BUILDING.set(Boolean.TRUE);
      try {
        ((CreativeModeTab) (Object) this).buildContents(parameters);
      } catch (final IllegalArgumentException ex) {
        // Only a rejected stack count is contained; any other failure propagates.
        if (ex.getMessage() == null || !ex.getMessage().contains("stack count must be 1")) {
          throw ex;
        }

        final CreativeModeTab tab = (CreativeModeTab) (Object) this;
        // add returns false for a tab already in the set, so each tab warns at most once.
        if (LOGGED_BAD_STACKS.add(tab)) {
          LOGGER.warn(
              "prinenia: creative tab \"{}\" accepted a stack whose count was not 1. "
                  + "Its contents stop there.",
              tab.getDisplayName().getString(), ex);
        }
      } finally {
        // Cleared in finally so a failed build cannot leave later calls on this thread bypassing
        // the lock.
        JEI_ASYNC_BUILDING.set(Boolean.FALSE);
      }
    }
  }

}
