/*
 * The first test registers 4000 new block items into Item.BY_BLOCK from 8 threads while the same
 * threads look up vanilla stone and planks. Every new block must then map to its item, and after a
 * parallel removal back to air. The second test builds a creative tab that accepts a stack of
 * count 2 among other items. Building it twice must not throw, must keep only the stick, and must
 * log the problem once.
 */
package dev.prinenia.thread;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.prinenia.LogCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntConsumer;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J18: block/item lookups while block items register from several threads; a creative tab with a stack of count 2. */
class GameLookupsTest {
    /**
     * 4000 indices spread over 8 threads gives each thread 500 registrations.
     */
    private static final int COUNT = 4000;

    @Test
    void blockItemMapStaysWholeUnderParallelRegistration() {
        List<Block> blocks = new ArrayList<>();
        List<BlockItem> items = new ArrayList<>();
        // Blocks and items are created on the test thread; only the map writes run in parallel.
        for (int i = 0; i < COUNT; i++) {
            blocks.add(new Block());
            items.add(new BlockItem(blocks.get(i), new Item.Properties()));
        }
        inParallel(i -> {
            items.get(i).registerBlocks(Item.BY_BLOCK, items.get(i));
            // Vanilla lookups made during concurrent writes must still return the vanilla items.
            assertSame(Items.STONE, Blocks.STONE.asItem());
            assertSame(Items.OAK_PLANKS, Item.byBlock(Blocks.OAK_PLANKS));
        });
        for (int i = 0; i < COUNT; i++) {
            assertSame(items.get(i), Item.byBlock(blocks.get(i)));
            assertSame(items.get(i), blocks.get(i).asItem());
        }
        inParallel(i -> items.get(i).removeFromBlockToItemMap(Item.BY_BLOCK, items.get(i)));
        for (int i = 0; i < COUNT; i++) {
            // A block with no entry left in the map resolves to Items.AIR.
            assertSame(Items.AIR, Item.byBlock(blocks.get(i)));
        }
    }

    @Test
    void tabWithStackOfCountTwoLogsOnceInsteadOfCrashing() {
        LogCapture log = LogCapture.attach();
        CreativeModeTab tab = CreativeModeTab.builder().title(Component.literal("Odd Tab")).displayItems((parameters, output) -> {
            output.accept(Items.STICK);
            output.accept(new ItemStack(Items.IRON_INGOT, 2));
            output.accept(Items.BOOK);
        }).build();
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(false, null);
        assertDoesNotThrow(() -> tab.buildContents(parameters));
        assertDoesNotThrow(() -> tab.buildContents(parameters));
        // Only the stick, accepted before the bad stack, is kept; the count-2 ingot and the book
        // after it are not.
        assertEquals(List.of(Items.STICK), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        // Contents were built twice but the warning is counted once.
        assertEquals(1, log.count("creative tab \"Odd Tab\" accepted a stack whose count was not 1"));
    }

    /**
     * Starts 8 tasks on the common fork-join pool. Thread t takes indices t, t+8, t+16 and so on,
     * so each index below COUNT runs exactly once. If an action throws, join rethrows the failure
     * wrapped in a CompletionException.
     */
    private static void inParallel(IntConsumer action) {
        CompletableFuture.allOf(IntStream.range(0, 8).mapToObj(thread -> CompletableFuture.runAsync(() -> {
            for (int i = thread; i < COUNT; i += 8) {
                action.accept(i);
            }
        })).toArray(CompletableFuture[]::new)).join();
    }
}
