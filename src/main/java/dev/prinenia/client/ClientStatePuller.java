package dev.prinenia.client;

import dev.prinenia.mixin.client.MinecraftClientAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Reads client state off the running game through {@link MinecraftClientAccessor}. Called by
 * {@link dev.prinenia.WorkerEnvironment} through reflection, and only when not on a dedicated server.
 */
public final class ClientStatePuller {

    private ClientStatePuller() {}

    /** Snapshot the client handles, or {@code null} when there is no Minecraft instance. */
    @Nullable
    public static ClientHandles pull() {
        Minecraft minecraft = Minecraft.getInstance();
        // The instance is null before the client is constructed. Callers then keep their previous
        // snapshot.
        if (minecraft == null) {
            return null;
        }
        // This cast relies on MinecraftClientAccessor being applied to Minecraft.
        var accessor = (MinecraftClientAccessor) minecraft;
        ClientLevel level = accessor.jeiAsyncLevel();
        // Touch the level's registry access while on this thread.
        if (level != null) {
            // The result is discarded. The call is made only so it runs on the pulling thread.
            level.registryAccess();
        }
        return new ClientHandles(
                level,
                accessor.jeiAsyncPlayer(),
                accessor.jeiAsyncResourceManager(),
                accessor.jeiAsyncLanguageManager(),
                accessor.jeiAsyncItemColors(),
                accessor.jeiAsyncBlockColors(),
                accessor.jeiAsyncModelManager(),
                accessor.jeiAsyncTextureManager());
    }

    /** Set Minecraft's level and player fields from the pulled handles, where they are non-null. */
    public static void installFields(Object pulled) {
        // The parameter is Object because WorkerEnvironment calls this reflectively without client
        // types. Anything other than ClientHandles is ignored.
        if (!(pulled instanceof ClientHandles handles)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }
        var accessor = (MinecraftClientAccessor) minecraft;
        if (handles.level != null) {
            accessor.jeiAsyncSetLevel(handles.level);
        }
        if (handles.player != null) {
            accessor.jeiAsyncSetPlayer(handles.player);
        }
    }

    /** Whether the caller is the client main thread. */
    public static boolean isClientGameThread() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) return false;
        // Compares against the thread Minecraft recorded as its own game thread.
        return Thread.currentThread()
                == ((MinecraftClientAccessor) minecraft).jeiAsyncGameThread();
    }

    /** Run a task on the client main thread: inline when already there, otherwise queued. */
    public static void schedule(Runnable task) {
        Minecraft mc = Minecraft.getInstance();
        // Already on the client thread the task runs inline, so a caller waiting on it cannot
        // deadlock on its own queue.
        if (mc.isSameThread()) {
            task.run();
        } else {
            mc.execute(task);
        }
    }
}
