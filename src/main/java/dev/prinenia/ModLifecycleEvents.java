/*
 * Hooks this mod into NeoForge lifecycle events. After common setup it finishes the async plugin
 * support and runs the mixin self-check; when its own config loads it logs the effective settings;
 * and when a server is stopping it shuts the async support down.
 */
package dev.prinenia;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ModLifecycleEvents {

    private static final Logger LOGGER = LogManager.getLogger();

    private ModLifecycleEvents() {
    }

    @EventBusSubscriber(modid = "prinenia")
    public static class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent event) {
            // enqueueWork holds the lambda until the parallel setup phase ends and then runs it on
            // the main thread, with the self-check always following finishModLoading.
            event.enqueueWork(() -> {
                AsyncPluginSupport.finishModLoading();

                // Verify that mixin targets load and report which mixins applied.
                MixinSelfCheck.run();
            });
        }

        @SubscribeEvent
        public static void onConfigLoading(ModConfigEvent.Loading event) {
            // Loading events for other mods' configs return here, so only this mod's config prints
            // the settings line.
            if (!event.getConfig().getModId().equals("prinenia")) return;

            LOGGER.info("[async-diag] effective settings: threads={} stallReportSeconds={} skippedRecipeSerializers={} dedupRecipeSerializers={} skippedCategories={} optimizeXycraft={}",
                AsyncConfig.getThreadCount(), AsyncConfig.stallReportSeconds(),
                AsyncConfig.skippedRecipeSerializers(), AsyncConfig.dedupRecipeSerializers(),
                AsyncConfig.skippedCategories(), AsyncConfig.optimizeXycraft());
        }
    }

    @EventBusSubscriber(modid = "prinenia")
    public static class GameBus {
        private GameBus() {
        }

        @SubscribeEvent
        public static void onServerStopping(ServerStoppingEvent event) {
            AsyncPluginSupport.shutdown();
        }
    }
}
