// Stand-in for NeoForge/FML (not the real loader): a loaded mod: its id, its mod bus and its configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Writes the file with defaults if absent, loads and corrects it, then posts ModConfigEvent.Loading. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, modId);
        spec.load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        eventBus.post(new ModConfigEvent.Loading(config));
    }
}
