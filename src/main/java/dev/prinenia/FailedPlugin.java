package dev.prinenia;

import mezz.jei.api.IModPlugin;

/**
 * A JEI plugin whose previous attempt failed, paired with where it should run again.
 */
public final class FailedPlugin {
    public final IModPlugin plugin;

    /**
     * {@code true} if the plugin is to run again on the client.
     */
    public final boolean onClient;

    /**
     * Both fields are final and set only here, so an instance never changes after construction.
     */
    public FailedPlugin(final IModPlugin plugin, final boolean onClient) {
        this.plugin = plugin;
        this.onClient = onClient;
    }
}
