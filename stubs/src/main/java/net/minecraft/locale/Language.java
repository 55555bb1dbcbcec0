// Stand-in for Minecraft (not the real game): the English names of translation keys.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> names = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public void put(String key, String name) {
        names.put(key, name);
    }

    public String getOrDefault(String key) {
        return names.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return names.containsKey(key);
    }
}
