/*
 * Cancels seven Minecraft getters at their start whenever WorkerEnvironment currently supplies a
 * ClientHandles object, returning the matching handle field instead. Otherwise the injection does
 * nothing and the vanilla body runs. All seven share the private handles() lookup, which is redone
 * on every call, so setting or clearing the registration handles takes effect on the next getter
 * call. The connection is derived from the handles' player rather than from a stored connection.
 */
package dev.prinenia.mixin.client;

import dev.prinenia.MixinApplied;
import dev.prinenia.WorkerEnvironment;
import dev.prinenia.client.ClientHandles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the worker environment provides registration handles, Minecraft's getters
 * return those handles instead of the instance's own fields.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {
    /**
     * Set on the first handles() call so MixinApplied.mark is skipped afterwards; being static, it
     * is shared by every Minecraft instance.
     */
    private static boolean marked;

    @Inject(method = "getResourceManager", at = @At("HEAD"), cancellable = true)
    private void prinenia$resourceManager(CallbackInfoReturnable<ResourceManager> cir) {
        ClientHandles handles = handles();
        if (handles != null) {
            // Setting a return value on a cancellable HEAD injection ends the getter here, and a
            // null handle field is returned as is rather than falling back to the vanilla field.
            cir.setReturnValue(handles.resourceManager);
        }
    }

    @Inject(method = "getLanguageManager", at = @At("HEAD"), cancellable = true)
    private void prinenia$languageManager(CallbackInfoReturnable<LanguageManager> cir) {
        ClientHandles handles = handles();
        if (handles != null) {
            cir.setReturnValue(handles.languageManager);
        }
    }

    @Inject(method = "getItemColors", at = @At("HEAD"), cancellable = true)
    private void prinenia$itemColors(CallbackInfoReturnable<ItemColors> cir) {
        ClientHandles handles = handles();
        if (handles != null) {
            cir.setReturnValue(handles.itemColors);
        }
    }

    @Inject(method = "getBlockColors", at = @At("HEAD"), cancellable = true)
    private void prinenia$blockColors(CallbackInfoReturnable<BlockColors> cir) {
        ClientHandles handles = handles();
        if (handles != null) {
            cir.setReturnValue(handles.blockColors);
        }
    }

    @Inject(method = "getModelManager", at = @At("HEAD"), cancellable = true)
    private void prinenia$modelManager(CallbackInfoReturnable<ModelManager> cir) {
        ClientHandles handles = handles();
        if (handles != null) {
            cir.setReturnValue(handles.modelManager);
        }
    }

    @Inject(method = "getTextureManager", at = @At("HEAD"), cancellable = true)
    private void prinenia$textureManager(CallbackInfoReturnable<TextureManager> cir) {
        ClientHandles handles = handles();
        if (handles != null) {
            cir.setReturnValue(handles.textureManager);
        }
    }

    /**
     * Returns the connection of the handles' player, or null when that player is
     * not set.
     */
    @Inject(method = "getConnection", at = @At("HEAD"), cancellable = true)
    private void prinenia$connection(CallbackInfoReturnable<ClientPacketListener> cir) {
        ClientHandles handles = handles();
        // No handles: return without setting a value, so the vanilla getConnection body runs.
        if (handles == null) {
            return;
        }
        LocalPlayer player = handles.player;
        // With handles present the vanilla connection is never consulted, even when the handles'
        // player is null.
        cir.setReturnValue(player == null ? null : player.connection);
    }

    private static ClientHandles handles() {
        if (!marked) {
            marked = true;
            MixinApplied.mark("client.MinecraftClientMixin");
        }
        // The pattern match turns a null or non-ClientHandles result into null, which every
        // injector here treats as leaving the getter alone.
        Object pulled = WorkerEnvironment.registrationHandles();
        return pulled instanceof ClientHandles handles ? handles : null;
    }
}
