/*
 * Exposes MappedRegistry's private frozen flag for reading, by casting a registry to this
 * interface.
 */
package dev.prinenia.mixin.thread;

import net.minecraft.core.MappedRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MappedRegistry.class)
public interface MappedRegistryAccessor {

  /**
   * Mixin generates this getter's body at load time.
   */
  @Accessor("frozen")
  boolean prinenia$isFrozen();

}
