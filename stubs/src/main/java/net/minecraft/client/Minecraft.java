// Stand-in for Minecraft (not the real game): the client; its creating thread is the game thread, whose tick runs queued work, posts the tick event and renders the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft extends BlockableEventLoop<Runnable> {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final Thread gameThread;
    private final Window window = new Window();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final ItemColors itemColors = new ItemColors();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();

    public Minecraft() {
        super("Client");
        this.gameThread = Thread.currentThread();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    @Override
    protected Runnable wrapRunnable(Runnable runnable) {
        return runnable;
    }

    @Override
    protected Thread getRunningThread() {
        return gameThread;
    }

    /** One client tick: queued work, the connection's held packets, the tick event, then the open screen's frame. */
    public void tick() {
        runAllTasks();
        if (player != null) {
            player.connection.tick();
        }
        // Only the Post tick event is posted in this stub; the game's tick also posts
        // ClientTickEvent.Pre before its work.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics(this);
            // The screen is drawn inside this tick with the mouse at 0,0, whereas the game renders
            // frames separately from ticks, at the real mouse position.
            screen.render(graphics, 0, 0, 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0.0F));
            graphics.flush();
        }
    }

    public void setScreen(Screen newScreen) {
        // Unlike the game, no old screen is removed and no ScreenEvent is posted, and null leaves
        // no screen where the game opens the title screen when no world is loaded.
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Leaves the world: the logout event, then level, player and screen are gone. */
    public void disconnect() {
        if (player != null) {
            player.connection.getConnection().disconnect();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        level = null;
        player = null;
        setScreen(null);
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
