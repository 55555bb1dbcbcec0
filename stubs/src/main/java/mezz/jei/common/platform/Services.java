// Stand-in for JEI (not the real mod): the loader services JEI uses.
package mezz.jei.common.platform;

import mezz.jei.neoforge.platform.PlatformHelper;

public final class Services {
    public static final IPlatformHelper PLATFORM = new PlatformHelper();

    private Services() {
    }
}
