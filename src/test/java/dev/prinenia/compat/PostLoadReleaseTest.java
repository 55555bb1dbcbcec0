/*
 * Runs a child game once per test, with the XyCraft optimisation property either on or off. The
 * child fills XyCraft's JEI and viewer rule maps and two Recoleta caches, then loads JEI by
 * joining a world and opening a container screen, and prints the sizes of the maps and caches.
 * Each test searches those printed lines. The rule has three states, two of them stone. With the
 * switch on, the state lists are emptied, the items shrink from 3 to 2, and both Recoleta caches
 * reach 0. With it off, all 3 states and 3 items stay.
 */
package dev.prinenia.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.github.recoleta.memory.cache.RecoletaCaches;
import com.github.recoleta.memory.cache.RecoletaInterns;
import dev.prinenia.GameJvm;
import dev.prinenia.JeiLoadProgress;

import mezz.jei.common.Internal;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import tv.soaryn.xycraft.machines.compat.jei.JeiPlugin;
import tv.soaryn.xycraft.machines.compat.viewers.ExtractorViewerCommon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23: after a JEI load, XyCraft's rule maps are released (switch on) or kept (off); Recoleta's caches are evicted. */
class PostLoadReleaseTest {

    /** Child game: XyCraft and Recoleta fill their caches, JEI loads, then the caches are printed. */
    public static void main(String[] args) {
        Main.startClient();
        Main.loadMods();
        ResourceLocation rule = ResourceLocation.fromNamespaceAndPath("xycraft", "stone_rule");
        // Two states of the same block give the same item twice.
        List<BlockState> states = List.of(new BlockState(Blocks.STONE), new BlockState(Blocks.STONE),
                new BlockState(Blocks.OAK_PLANKS));
        // The same rule goes into both the JEI plugin and the shared viewer class, so the release
        // is checked in each map separately.
        JeiPlugin.addRule(rule, states);
        ExtractorViewerCommon.addRule(rule, states);
        // One interned string and one cached resource-location string are added so that a later
        // size of 0 proves eviction and not an empty start.
        RecoletaInterns.STRINGS.intern("minecraft:stone");
        RecoletaCaches.RL_TO_STRING.get(rule, ResourceLocation::toString);

        Main.joinWorld();
        Main.openContainerScreen();
        // Waits up to 600 ticks until the JEI runtime exists and no load is still in progress.
        Main.tickUntil(() -> Internal.getOptionalJeiRuntime().isPresent() && !JeiLoadProgress.isLoading(), 600);
        // Recoleta is evicted just after the load is published.
        Main.tickUntil(() -> false, 5);
        // The state lists are read with getOrDefault because a released map may no longer hold the
        // key. The item lists are read with plain get, so RuleToItems must keep the rule in both
        // modes.
        System.out.println("jei states=" + JeiPlugin.RuleToBlockState.getOrDefault(rule, List.of()).size()
                + " items=" + JeiPlugin.RuleToItems.get(rule).size());
        System.out.println("viewer states=" + ExtractorViewerCommon.RuleToBlockState.getOrDefault(rule, List.of()).size()
                + " items=" + ExtractorViewerCommon.RuleToItems.get(rule).size());
        System.out.println("recoleta strings=" + RecoletaInterns.STRINGS.size() + " rl=" + RecoletaCaches.RL_TO_STRING.size());
        Main.leaveWorld();
        System.exit(0);
    }

    @Test
    void optimizeXycraftOnReleasesRuleCaches(@TempDir Path game) throws Exception {
        String out = runGame(game, "-Dprinenia.optimizeXycraft=true");
        assertTrue(out.contains("jei states=0 items=2"), out);
        assertTrue(out.contains("viewer states=0 items=2"), out);
        // Recoleta's sizes are checked only with the switch on; the off test makes no claim about
        // them.
        assertTrue(out.contains("recoleta strings=0 rl=0"), out);
    }

    @Test
    void optimizeXycraftOffKeepsRuleCaches(@TempDir Path game) throws Exception {
        String out = runGame(game, "-Dprinenia.optimizeXycraft=false");
        assertTrue(out.contains("jei states=3 items=3"), out);
        assertTrue(out.contains("viewer states=3 items=3"), out);
    }

    private static String runGame(Path game, String option) throws Exception {
        // Passes this class and the JVM option to GameJvm.run; the tests search the text it
        // returns for the lines main prints.
        return GameJvm.run(game, PostLoadReleaseTest.class, option);
    }
}
