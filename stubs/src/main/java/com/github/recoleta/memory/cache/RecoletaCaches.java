// Stand-in for Recoleta (not the real mod): soft caches of resource-location strings and text contents.
package com.github.recoleta.memory.cache;

import net.minecraft.resources.ResourceLocation;

public final class RecoletaCaches {
    public static final SoftCache<ResourceLocation, String> RL_TO_STRING = new SoftCache<>();
    public static final SoftCache<String, Object> LITERAL_CONTENTS = new SoftCache<>();
    public static final SoftCache<String, Object> TRANSLATABLE_CONTENTS = new SoftCache<>();
    public static final SoftCache<String, Object> KEYBIND_CONTENTS = new SoftCache<>();
    public static final SoftCache<String, Object> SCORE_CONTENTS = new SoftCache<>();
    public static final SoftCache<String, Object> SELECTOR_CONTENTS = new SoftCache<>();
    public static final SoftCache<String, Object> NBT_CONTENTS = new SoftCache<>();

    private RecoletaCaches() {
    }
}
