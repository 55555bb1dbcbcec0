package dev.prinenia.api;

import mezz.jei.api.IModPlugin;

/**
 * A {@link IModPlugin} that declares whether it may be run from a prinenia worker thread.
 *
 * <p>By default {@link #canExecuteAsync()} returns {@code true}. Override to return {@code false} to opt out.</p>
 */
public interface IAsyncCompatiblePlugin extends IModPlugin {

    /** Whether this plugin may be run on a prinenia worker thread. */
    default boolean canExecuteAsync() {
        // Plugins are opted in by default; only an override returning false keeps one off worker
        // threads.
        return true;
    }
}
