/*
 * Mixin accessor over the game client's world, player, game thread and several resource and
 * rendering managers. Each method reads or assigns the named field directly. Because of that,
 * these calls return the real instance values even while MinecraftClientMixin makes the matching
 * getters return worker handles.
 */
package dev.prinenia.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the vanilla {@code Minecraft} fields behind its getters, so they can be
 * read and set directly.
 */
@Mixin(Minecraft.class)
public interface MinecraftClientAccessor {
    /**
     * This reader and the setter below both target the level field, so a value set through one is
     * what the other returns; the player pair works the same way.
     */
    @Accessor("level")
    ClientLevel jeiAsyncLevel();

    @Accessor("level")
    void jeiAsyncSetLevel(ClientLevel level);

    @Accessor("player")
    LocalPlayer jeiAsyncPlayer();

    @Accessor("player")
    void jeiAsyncSetPlayer(LocalPlayer player);

    /**
     * Read-only: no setter is generated for the game thread or for any of the managers below.
     */
    @Accessor("gameThread")
    Thread jeiAsyncGameThread();

    @Accessor("resourceManager")
    ReloadableResourceManager jeiAsyncResourceManager();

    @Accessor("languageManager")
    LanguageManager jeiAsyncLanguageManager();

    @Accessor("itemColors")
    ItemColors jeiAsyncItemColors();

    @Accessor("blockColors")
    BlockColors jeiAsyncBlockColors();

    @Accessor("modelManager")
    ModelManager jeiAsyncModelManager();

    @Accessor("textureManager")
    TextureManager jeiAsyncTextureManager();
}
