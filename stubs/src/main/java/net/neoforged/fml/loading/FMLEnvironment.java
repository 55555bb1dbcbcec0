// Stand-in for NeoForge/FML (not the real loader): the side, from -Dfml.dist (client or dedicated_server; client by default).
package net.neoforged.fml.loading;

import java.util.Locale;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {

    public static final Dist dist = Dist.valueOf(System.getProperty("fml.dist", "client").toUpperCase(Locale.ROOT));

    private FMLEnvironment() {
    }
}
