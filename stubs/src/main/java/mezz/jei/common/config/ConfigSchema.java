// Stand-in for JEI (not the real mod): the schema of one JEI config file.
package mezz.jei.common.config;

import java.nio.file.Path;
import java.util.Optional;

public class ConfigSchema {
    private final String id;
    private final Path path;

    public ConfigSchema(String id, Path path) {
        this.id = id;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public Optional<Path> getPath() {
        return Optional.ofNullable(path);
    }
}
