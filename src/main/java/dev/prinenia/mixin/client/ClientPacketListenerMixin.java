package dev.prinenia.mixin.client;

import dev.prinenia.client.ServerRecipeSync;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Answers the server keep alive right away when its send condition already holds, and tells
 * {@link ServerRecipeSync} when vanilla's recipe sync handler has been reached.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    /**
     * Mixin binds this to the target's own method, so this body never runs.
     */
    @Shadow
    private void sendWhen(final Packet<ServerGamePacketListener> packet, final BooleanSupplier condition, final Duration timeout) {
        throw new IllegalStateException("shadow method body");
    }

    /**
     * Used only for the immediate reply, which skips the conditional wait.
     */
    @Shadow
    public abstract void send(final Packet<?> packet);

    /**
     * Sends the keep alive reply immediately if the condition is already met; otherwise defers
     * to vanilla's conditional send.
     */
    @Redirect(
            method = "handleKeepAlive",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientPacketListener;sendWhen(Lnet/minecraft/network/protocol/Packet;Ljava/util/function/BooleanSupplier;Ljava/time/Duration;)V"
            )
    )
    private void prinenia$replyImmediately(final ClientPacketListener self, final Packet<ServerGamePacketListener> reply, final BooleanSupplier condition, final Duration timeout) {
        // The condition is evaluated once here. If it is false, the unchanged condition and
        // timeout go to the original conditional send.
        if (condition.getAsBoolean()) {
            this.send(reply);
        } else {
            this.sendWhen(reply, condition, timeout);
        }
    }

    /**
     * Tells the server recipe sync that vanilla's handler has been reached, so the pending
     * submission is not replayed on top of it.
     */
    @Inject(method = "handleUpdateRecipes", at = @At("HEAD"))
    private void prinenia$vanillaSyncHandlerReached(final ClientboundUpdateRecipesPacket packet, final CallbackInfo ci) {
        ServerRecipeSync.markVanillaHandler();
    }
}
