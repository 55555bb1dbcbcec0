/*
 * Supplies a client level to JEI's vanilla plugin during registerAdvanced and registerRecipes.
 * Every read of Minecraft.level in those methods goes through one lookup instead. The lookup tries
 * three sources in order: the level field of the WorkerEnvironment registration handles, then the
 * WorkerEnvironment level snapshot, then the live field.
 */
package dev.prinenia.mixin.load;

import dev.prinenia.WorkerEnvironment;

import mezz.jei.library.plugins.vanilla.VanillaPlugin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = VanillaPlugin.class, remap = false)
public abstract class VanillaPluginMixin {
    /**
     * Logger taken for the calling class; it is used only for the warning when no level is found.
     */
    private static final Logger JEI_ASYNC_LOGGER = LogManager.getLogger();

    /**
     * Redirects every read of Minecraft.level (a GETFIELD) in registerAdvanced and
     * registerRecipes. It tries the registration handles first, then the level snapshot, then the
     * live field.
     */
    @Redirect(
            method = {"registerAdvanced", "registerRecipes"},
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/Minecraft;level:Lnet/minecraft/client/multiplayer/ClientLevel;", opcode = Opcodes.GETFIELD),
            remap = true
    )
    private ClientLevel jeiAsyncLevel(Minecraft minecraft) {
        ClientLevel level = null;
        Object handles = WorkerEnvironment.registrationHandles();
        if (handles != null) {
            try {
                // A missing or inaccessible level field is ignored, and the next source is tried.
                level = (ClientLevel) handles.getClass().getField("level").get(handles);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // The snapshot is used only if it is a ClientLevel; any other object counts as absent.
        if (level == null && WorkerEnvironment.clientLevelSnapshot() instanceof ClientLevel snapshotLevel) {
            level = snapshotLevel;
        }
        if (level == null) {
            level = minecraft.level;
        }
        // Null is still returned after the warning, which is the same value the live field would
        // have given.
        if (level == null) {
            JEI_ASYNC_LOGGER.warn("prinenia: VanillaPlugin could not resolve minecraft.level (handles={}, snapshot={})", handles != null, WorkerEnvironment.clientLevelSnapshot() != null);
        }
        return level;
    }
}
