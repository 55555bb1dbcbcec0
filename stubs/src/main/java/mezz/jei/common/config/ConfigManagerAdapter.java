// Stand-in for JEI (not the real mod): lists JEI's config files for config screens.
package mezz.jei.common.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConfigManagerAdapter {
    private final List<ConfigFile> configFiles = new ArrayList<>();

    public void register(ConfigSchema schema) {
        configFiles.add(new ConfigFile(schema));
    }

    public List<ConfigFile> getConfigFiles() {
        return configFiles;
    }

    public static class ConfigFile {
        private final ConfigSchema schema;

        public ConfigFile(ConfigSchema schema) {
            this.schema = schema;
        }

        public ConfigSchema delegate() {
            return schema;
        }

        /** Null when the schema has no file. */
        public Path getPath() {
            return schema.getPath().orElse(null);
        }
    }
}
