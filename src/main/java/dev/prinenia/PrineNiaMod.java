/*
 * Entry point NeoForge constructs for the mod id declared on the class: it logs the JEI version
 * AsyncConfig reports, calls WorkerEnvironment.capture(), then registers the config.
 */
package dev.prinenia;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(PrineNiaMod.MOD_ID)
public class PrineNiaMod {

    public static final String MOD_ID = "prinenia";

    private static final Logger LOGGER = LogManager.getLogger();

    public PrineNiaMod(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("prinenia loaded; targeting JEI {}", AsyncConfig.getTargetJeiVersion());
        WorkerEnvironment.capture();
        // Registered as CLIENT type, so PrineNiaConfig.SPEC is loaded from the client config file.
        modContainer.registerConfig(ModConfig.Type.CLIENT, PrineNiaConfig.SPEC);
    }
}
