package dev.prinenia;

/**
 * The single lock guarding the shared block-to-item map.
 *
 * <p>Writes to the map ({@code BlockItem.registerBlocks} and
 * {@code BlockItem.removeFromBlockToItemMap}) and reads from it ({@code Item.byBlock}) all
 * synchronize on {@link #LOCK}.
 *
 * <p>Java monitors are reentrant, so a thread already holding the lock can take it again.
 */
public final class BlockItemMapLock {

    /**
     * Readers and writers must lock this one instance; synchronizing on any other object gives no
     * mutual exclusion.
     */
    public static final Object LOCK = new Object();

    private BlockItemMapLock() {
    }
}
