// Stand-in for NeoForge/FML (not the real loader): the mods ModLoader found.
package net.neoforged.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {

    /**
     * Exists from class load here, unlike FML's later-built list.
     */
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }
}
