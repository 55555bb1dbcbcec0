// Stand-in for JEI (not the real mod): the plugins that add recipes on demand (none here; the manager only holds it).
package mezz.jei.library.recipes;

public class PluginManager {
}
