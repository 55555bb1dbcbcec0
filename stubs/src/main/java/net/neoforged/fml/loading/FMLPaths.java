// Stand-in for NeoForge/FML (not the real loader): the config folder under the game folder (the working directory).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("").toAbsolutePath().resolve("config"));

    private final Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }
}
