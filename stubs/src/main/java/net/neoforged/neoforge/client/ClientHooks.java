// Stand-in for NeoForge (not the real loader): client hooks the game calls.
package net.neoforged.neoforge.client;

import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHooks {

    private ClientHooks() {
    }

    public static void onRecipesUpdated(RecipeManager recipeManager) {
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(recipeManager));
    }
}
