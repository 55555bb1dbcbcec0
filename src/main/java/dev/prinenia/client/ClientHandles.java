/*
 * Holds one unchangeable set of client objects: the level, the player, and the resource, language,
 * colour, model and texture managers that ClientStatePuller.pull gathers for worker threads.
 */
package dev.prinenia.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * Client handles pulled by {@link ClientStatePuller#pull()} for worker threads to use. This class imports Minecraft
 * client classes, so it must only be reached on the client.
 */
public final class ClientHandles {
    /**
     * WorkerEnvironment.clientLevelSnapshot looks this field up by the name "level" through
     * reflection, so renaming it or making it non-public makes that lookup return null. When it is
     * null, installFields leaves Minecraft's own level as it was; the same holds for player.
     */
    @Nullable
    public final ClientLevel level;
    @Nullable
    public final LocalPlayer player;
    public final ResourceManager resourceManager;
    public final LanguageManager languageManager;
    public final ItemColors itemColors;
    public final BlockColors blockColors;
    public final ModelManager modelManager;
    public final TextureManager textureManager;

    /**
     * Stores each argument as given, with no null checks.
     */
    public ClientHandles(@Nullable ClientLevel level, @Nullable LocalPlayer player, ResourceManager resourceManager,
            LanguageManager languageManager, ItemColors itemColors, BlockColors blockColors, ModelManager modelManager,
            TextureManager textureManager) {
        this.level = level;
        this.player = player;
        this.resourceManager = resourceManager;
        this.languageManager = languageManager;
        this.itemColors = itemColors;
        this.blockColors = blockColors;
        this.modelManager = modelManager;
        this.textureManager = textureManager;
    }
}
