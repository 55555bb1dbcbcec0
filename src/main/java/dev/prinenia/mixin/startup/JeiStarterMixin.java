package dev.prinenia.mixin.startup;

import dev.prinenia.ClientRecipes;
import dev.prinenia.MixinApplied;

import java.util.Collection;

import mezz.jei.common.Internal;
import mezz.jei.library.startup.JeiStarter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Switch to the cached recipe set when it is known to differ. */
@Mixin(value = JeiStarter.class, remap = false)
public abstract class JeiStarterMixin {
    /**
     * Restores the synced recipe set, if it has drifted, before JEI reads
     * recipes.
     */
    @Inject(method = "start", at = @At("HEAD"), remap = false)
    private void prinenia$restoreSyncedRecipes(final CallbackInfo ci) {
        // Marked on every start.
        MixinApplied.mark("startup.JeiStarterMixin");
        ClientRecipes.restoreIfDrifted();
    }

    /**
     * Skips JEI's client recipe check unless the server synced an empty
     * recipe set.
     *
     * The injector is required so that a missing target method fails at
     * startup instead of being skipped.
     */
    @Inject(method = "verifyClientRecipes", at = @At("HEAD"), remap = false, cancellable = true, require = 1)
    private void prinenia$dropFallbackRecipeWarnings(final Minecraft minecraft, final CallbackInfo ci) {
        // Cancels the check when no sync happened or the sync carried recipes. The check runs only
        // for a synced but empty set.
        if (!Internal.hasClientSyncedRecipes() || !Internal.getClientSyncedRecipes().isEmpty()) {
            ci.cancel();
        }
    }

    /**
     * Treats recipes already in the client recipe manager as client recipes
     * when JEI has none recorded.
     */
    @Redirect(
        method = "start",
        at = @At(value = "INVOKE", target = "Lmezz/jei/common/Internal;hasClientRecipes()Z"),
        remap = false)
    private boolean prinenia$keepExistingRecipes() {
        // The value returned replaces the result of this one Internal.hasClientRecipes() call
        // inside start.
        if (Internal.hasClientRecipes()) {
            return true;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        // Without a level there is no recipe manager to check.
        if (level == null) {
            return false;
        }
        // This read is only a check and must not count as a recipe read.
        ClientRecipes.ignoreNextRecipeRead();
        // The finally block ends the ignored read even if getRecipes throws, keeping the ignore
        // and end calls paired.
        try {
            final Collection<RecipeHolder<?>> current = level.getRecipeManager().getRecipes();
            if (current.isEmpty()) {
                return false;
            }
            LogManager.getLogger().info("prinenia: kept {} recipes already in the client manager", current.size());
            return true;
        } finally {
            ClientRecipes.endIgnoredRecipeRead();
        }
    }
}
