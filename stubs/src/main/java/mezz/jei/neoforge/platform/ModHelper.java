// Stand-in for JEI (not the real mod): JEI's access to the mod list (the mod only loads this class).
package mezz.jei.neoforge.platform;

public class ModHelper {
}
