package dev.prinenia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.common.config.ConfigManagerAdapter;
import mezz.jei.common.config.ConfigSchema;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

/** J26: a JEI config file whose schema has no path still gets one; one with a path keeps it. */
class ConfigFilePathTest {

    @Test
    void schemaWithoutPathGetsFallback() {
        Path own = FMLPaths.CONFIGDIR.get().resolve("jei/jei-client.ini");
        ConfigManagerAdapter adapter = new ConfigManagerAdapter();
        adapter.register(new ConfigSchema("jei-debug.ini", null));
        adapter.register(new ConfigSchema("jei-client.ini", own));

        List<ConfigManagerAdapter.ConfigFile> files = adapter.getConfigFiles();
        assertEquals(FMLPaths.CONFIGDIR.get().resolve("jei-debug.ini"), files.get(0).getPath());
        assertEquals(own, files.get(1).getPath());
    }
}
