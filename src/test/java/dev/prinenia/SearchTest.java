/*
 * Loads the game once with the widget plugin switched on and a container screen open, then waits
 * up to 1200 ticks for JEI's runtime to exist and its load to finish. The tests share that one
 * runtime and its ingredient filter. widgets() sets the filter text and returns the matching
 * widget ids, so each query replaces the text the previous one left. The log is captured from
 * before the start, so the load-time messages can be checked afterwards.
 */
package dev.prinenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.runtime.IIngredientFilter;
import mezz.jei.common.Internal;

import net.minecraft.client.main.Main;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J22: JEI's ingredient search after a load with 1100 extra ingredients from {@link SearchTestPlugin}. */
class SearchTest {
    private static LogCapture log;

    @BeforeAll
    static void load() {
        log = LogCapture.attach();
        // Must be set before loadMods, because the plugin's registerIngredients returns at once
        // while the flag is false.
        SearchTestPlugin.enabled = true;
        Main.startClient();
        Main.loadMods();
        Main.joinWorld();
        Main.openContainerScreen();
        assertTrue(Main.tickUntil(() -> Internal.getOptionalJeiRuntime().isPresent() && !JeiLoadProgress.isLoading(), 1200));
    }

    private static List<Integer> widgets(String filterText) {
        IIngredientFilter filter = Internal.getJeiRuntime().getIngredientFilter();
        filter.setFilterText(filterText);
        // Sorting makes the result independent of the order the filter returns ingredients in.
        return filter.getFilteredIngredients(SearchTestPlugin.WIDGET).stream().map(SearchTestPlugin.Widget::id).sorted().toList();
    }

    @Test
    void plainAndPrefixedSearchFindTheRightIngredients() {
        // Display names are zero-padded to four digits, so id 420 becomes Widget0420, and only ids
        // 420 to 429 contain "widget042".
        assertEquals(List.of(420, 421, 422, 423, 424, 425, 426, 427, 428, 429), widgets("widget042"));
        // The @ prefix matches the namespace, and every widget is registered under prinenia_test,
        // so all COUNT ids match.
        assertEquals(SearchTestPlugin.COUNT, widgets("@prinenia_test").size());
        assertEquals(List.of(), widgets("@minecraft"));
        IIngredientFilter filter = Internal.getJeiRuntime().getIngredientFilter();
        filter.setFilterText("iron");
        List<ItemStack> iron = filter.getFilteredIngredients(VanillaTypes.ITEM_STACK);
        // The ingredient list is printed if the check fails, so any item without "Iron" in its
        // name can be seen.
        assertTrue(!iron.isEmpty() && iron.stream().allMatch(stack -> stack.getHoverName().getString().contains("Iron")), iron.toString());
    }

    @Test
    void largePrefixedIndexIsBuiltInShardsAndFindsWhatOneThreadWould() {
        // The thread names the tooltips were read on show that the index was built on the search
        // build pool.
        assertTrue(SearchTestPlugin.tooltipThreads.stream().anyMatch(name -> name.startsWith("prinenia Search Build")),
                SearchTestPlugin.tooltipThreads.toString());
        // Exactly the widgets a one-thread scan of every tooltip gives: shade 3, without the broken tooltips.
        List<Integer> expected = IntStream.range(0, SearchTestPlugin.COUNT).filter(i -> i % 7 == 3 && i % 100 != 99).boxed().toList();
        // Example: 199 % 7 == 3, but 199 % 100 == 99, so its tooltip threw and id 199 has no shade
        // line to match.
        assertEquals(expected, widgets("#shade-3"));
        // Without the # prefix the search must still reach tooltip text and give the same ids.
        assertEquals(expected, widgets("shade-3"));
    }

    @Test
    void luceneEntriesAreWrittenInBatches() {
        assertTrue(log.contains("writing search strings in batches"), log.lines().toString());
    }

    @Test
    void tooltipCrashIsLoggedOnceWithACount() {
        // Ids 99, 199, … 1099 are 11 broken tooltips: the first one is logged in full and the
        // other 10 are only counted.
        assertEquals(1, log.count("Caught an error getting an Ingredient's tooltip"), log.lines().toString());
        assertTrue(log.contains("suppressed 10 repeated ingredient tooltip failure(s)"), log.lines().toString());
    }
}
