// Stand-in for JEI (not the real mod): JEI's mod class; on the client it starts JEI when a world is joined.
package mezz.jei.neoforge;

import mezz.jei.common.Internal;
import mezz.jei.common.config.IngredientGridConfig;
import mezz.jei.common.config.JeiClientConfigs;
import mezz.jei.library.startup.JeiStarter;
import mezz.jei.neoforge.startup.StartEventObserver;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("jei")
public class JustEnoughItems {
    /** JEI's default for the bookmark list's maximum column count. */
    private static final int BOOKMARK_MAX_COLUMNS = 16;

    public JustEnoughItems(IEventBus modBus, ModContainer container) {
        if (!FMLEnvironment.dist.isDedicatedServer()) {
            Internal.setClientConfigs(new JeiClientConfigs(new IngredientGridConfig(BOOKMARK_MAX_COLUMNS)));
            JeiStarter starter = new JeiStarter();
            new StartEventObserver(starter::start, starter::stop).register();
        }
    }
}
