// Stand-in for XyCraft (not the real mod): the shared recipe-viewer code, with the extractor rules it displays.
package tv.soaryn.xycraft.machines.compat.viewers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ExtractorViewerCommon {
    /** Extractor rule -> the block states it matches. */
    public static final Map<ResourceLocation, List<BlockState>> RuleToBlockState = new HashMap<>();
    /** Extractor rule -> the item of each matched block state, as shown in the viewer. */
    public static final Map<ResourceLocation, List<ItemStack>> RuleToItems = new HashMap<>();

    /** Called as the extractor rules are loaded. */
    public static void addRule(ResourceLocation rule, List<BlockState> states) {
        RuleToBlockState.computeIfAbsent(rule, key -> new ArrayList<>()).addAll(states);
        List<ItemStack> items = RuleToItems.computeIfAbsent(rule, key -> new ArrayList<>());
        for (BlockState state : states) {
            items.add(new ItemStack(state.getBlock()));
        }
    }
}
