// Stand-in for NeoForge/FML (not the real loader): one mod config file of a given type.
package net.neoforged.fml.config;

import java.util.Locale;

public final class ModConfig {

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final String modId;
    private final String fileName;

    public ModConfig(Type type, String modId) {
        this.modId = modId;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }
}
