/*
 * Lets empty CompoundTags share the immutable map from Collections.emptyMap() instead of each
 * holding its own hash map. The constructor and copy swap in the shared map when the map is empty.
 * Every write method first swaps the shared map back for a fresh Object2ObjectOpenHashMap.
 * Identity with prinenia$sharedEmpty() is the marker throughout, so any path that writes to tags
 * without passing through one of the opened methods would hit an unmodifiable map.
 */
package dev.prinenia.mixin.nbt;

import dev.prinenia.MixinApplied;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collections;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CompoundTag.class)
public class CompoundTagMixin {
    @Shadow
    @Final
    @Mutable
    private Map<String, Tag> tags;

    /**
     * Guards the one-time mark and log message issued the first time a constructor swaps in the
     * shared map.
     */
    @Unique
    private static volatile boolean prinenia$marked;

    /**
     * Calls CompoundTag's map constructor; Mixin replaces this body at runtime.
     */
    @Invoker("<init>")
    private static CompoundTag prinenia$newTag(Map<String, Tag> tags) {
        throw new AssertionError();
    }

    @Inject(method = "copy", at = @At("HEAD"), cancellable = true)
    private void prinenia$copyCompact(CallbackInfoReturnable<CompoundTag> cir) {
        Map<String, Tag> current = this.tags;
        if (current == null) {
            return;
        }
        // An empty tag, shared or not, copies to a new tag on the shared map without copying any
        // entries; non-empty tags fall through to the normal copy.
        if (current == prinenia$sharedEmpty() || current.isEmpty()) {
            cir.setReturnValue(prinenia$newTag(prinenia$sharedEmpty()));
        }
    }

    @Inject(method = "<init>(Ljava/util/Map;)V", at = @At("RETURN"))
    private void prinenia$dropOpenHashMap(Map<String, Tag> tags, CallbackInfo ci) {
        Map<String, Tag> current = this.tags;
        if (current == null || current == prinenia$sharedEmpty()) {
            return;
        }
        // For example, new CompoundTag(new HashMap<>()) ends up holding the shared map, not the
        // caller's map.
        if (current.isEmpty()) {
            this.tags = prinenia$sharedEmpty();
            prinenia$mark();
        }
    }

    @Inject(method = "put", at = @At("HEAD"))
    private void prinenia$openForPut(String key, Tag element, CallbackInfoReturnable<Tag> cir) {
        prinenia$openForWrite();
    }

    @Inject(method = {
            "putByte", "putShort", "putInt", "putLong", "putUUID", "putFloat", "putDouble",
            "putString", "putByteArray(Ljava/lang/String;[B)V", "putByteArray(Ljava/lang/String;Ljava/util/List;)V",
            "putIntArray(Ljava/lang/String;[I)V", "putIntArray(Ljava/lang/String;Ljava/util/List;)V",
            "putLongArray(Ljava/lang/String;[J)V", "putLongArray(Ljava/lang/String;Ljava/util/List;)V",
            "putBoolean"
    }, at = @At("HEAD"))
    private void prinenia$openForPrimitive(CallbackInfo ci) {
        prinenia$openForWrite();
    }

    @Inject(method = "merge", at = @At("HEAD"))
    private void prinenia$openForMerge(CompoundTag other, CallbackInfoReturnable<CompoundTag> cir) {
        prinenia$openForWrite();
    }

    @Inject(method = "remove", at = @At("HEAD"), cancellable = true)
    private void prinenia$skipRemoveOnShared(String key, CallbackInfo ci) {
        // The shared map has nothing to remove, so the original remove is skipped entirely.
        if (this.tags == prinenia$sharedEmpty()) {
            ci.cancel();
        }
    }

    @Inject(method = "remove", at = @At("RETURN"))
    private void prinenia$releaseMapAfterRemove(String key, CallbackInfo ci) {
        Map<String, Tag> current = this.tags;
        // A map emptied by remove is dropped for the shared map; a map that still has entries is
        // kept.
        if (current != prinenia$sharedEmpty() && current.isEmpty()) {
            this.tags = prinenia$sharedEmpty();
        }
    }

    @Unique
    private void prinenia$openForWrite() {
        // Runs at HEAD of every hooked write so the write lands in a mutable map; a tag that
        // already owns a map keeps it.
        if (this.tags == prinenia$sharedEmpty()) {
            this.tags = new Object2ObjectOpenHashMap<>();
        }
    }

    @Unique
    private static Map<String, Tag> prinenia$sharedEmpty() {
        return Collections.emptyMap();
    }

    @Unique
    private static void prinenia$mark() {
        if (prinenia$marked) {
            return;
        }
        prinenia$marked = true;
        MixinApplied.mark("nbt.CompoundTagMixin");
        LogManager.getLogger(CompoundTagMixin.class).info(
                "prinenia: empty compound tags share one map, and those empty tags are left off recipe items"
        );
    }
}
