package dev.prinenia.mixin.startup;

import dev.prinenia.JeiLoadProgress;

import mezz.jei.gui.startup.JeiEventHandlers;
import mezz.jei.neoforge.events.RuntimeEventSubscriptions;
import mezz.jei.neoforge.startup.EventRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Defers JEI's event registration when it is called off the render thread
 * or while a load is running.
 */
@Mixin(value = EventRegistration.class, remap = false)
public abstract class EventRegistrationMixin {
    /**
     * Runs straight through only on the render thread with no load in progress. Otherwise the call
     * is cancelled and queued.
     */
    @Inject(method = "registerEvents", at = @At("HEAD"), cancellable = true, remap = false)
    private static void prinenia$defer(
        final RuntimeEventSubscriptions subscriptions,
        final JeiEventHandlers handlers,
        final CallbackInfo ci
    ) {
        final var minecraft = Minecraft.getInstance();
        if (minecraft.isSameThread() && !JeiLoadProgress.isLoading()) {
            return;
        }
        ci.cancel();
        JeiLoadProgress.deferGuiRegistration(() -> {
            // This call re-enters this injector. It registers only if it then runs on the render
            // thread with no load active; otherwise it is deferred again.
            EventRegistration.registerEvents(subscriptions, handlers);
            // The current screen was set up before these handlers were
            // registered, so hand it to them now.
            final var screen = Minecraft.getInstance().screen;
            if (screen != null) {
                handlers.guiEventHandler().onGuiInit(screen);
                handlers.clientInputHandler().onGuiChanged();
            }
        });
    }
}
