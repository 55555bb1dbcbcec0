package dev.prinenia.mixin.compat;

import dev.prinenia.MixinApplied;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces Astral Sorcery's walk over the data component registry in its tooltip
 * handler. Only the registry's non-null entries are handed to the handler, so a
 * missing component type is skipped instead of reaching the tooltip code.
 */
@Mixin(targets = "hellfirepvp.astralsorcery.common.event.handler.TooltipEventHandler", remap = false)
public abstract class AstralSorceryTooltipMixin {

    @Unique
    private static final Logger prinenia$logger = LogManager.getLogger();

    @Unique
    private static volatile boolean prinenia$marked;

    @Redirect(method = "addComponentTooltip", remap = false, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/core/Registry;forEach(Ljava/util/function/Consumer;)V"))
    private static void prinenia$forEachComponent(Registry<DataComponentType<?>> registry,
                                                 Consumer<DataComponentType<?>> action) {
        // Marks and logs on the first call only. The check and the set are not atomic, so
        // concurrent first calls may each log once.
        if (!prinenia$marked) {
            prinenia$marked = true;
            MixinApplied.mark("compat.AstralSorceryTooltipMixin");
            prinenia$logger.info("prinenia: Astral Sorcery tooltip guard applied");
        }

        // Walking entrySet() in place of the registry's own forEach lets each value be
        // null-checked before the tooltip action sees it.
        for (Map.Entry<ResourceKey<DataComponentType<?>>, DataComponentType<?>> entry : registry.entrySet()) {
            DataComponentType<?> type = entry.getValue();
            if (type != null) {
                action.accept(type);
            }
        }
    }
}
