// Stand-in for JEI (not the real mod): starts JEI once the player logged in and the recipes were synced.
package mezz.jei.neoforge.startup;

import java.util.List;

import mezz.jei.common.Internal;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartEventObserver {
    private static final Logger LOGGER = LogManager.getLogger();

    public enum State {
        LISTENING, JEI_STARTED
    }

    private final Runnable startRunnable;
    private final Runnable stopRunnable;
    private State state = State.LISTENING;
    private boolean observedLogin;
    private boolean observedRecipeSync;

    public StartEventObserver(Runnable startRunnable, Runnable stopRunnable) {
        this.startRunnable = startRunnable;
        this.stopRunnable = stopRunnable;
    }

    public void register() {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> {
            observedLogin = true;
            startIfReady();
        });
        NeoForge.EVENT_BUS.addListener(RecipesUpdatedEvent.class, event -> {
            Internal.setClientSyncedRecipes(List.copyOf(event.getRecipeManager().getRecipes()));
            observedRecipeSync = true;
            startIfReady();
        });
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            Internal.setClientSyncedRecipes(null);
            clearObservedStartEvents();
            transitionState(State.LISTENING);
        });
    }

    private void startIfReady() {
        // This stub starts JEI after a login and a recipe sync, while JEI's own observer waits for
        // the tags and recipes update events.
        if (observedLogin && observedRecipeSync) {
            transitionState(State.JEI_STARTED);
        }
    }

    private void clearObservedStartEvents() {
        observedLogin = false;
        observedRecipeSync = false;
    }

    private void transitionState(State newState) {
        if (state == newState) {
            return;
        }
        LOGGER.info("JEI StartEventObserver transitioning state from {} to {}", state, newState);
        state = newState;
        if (newState == State.JEI_STARTED) {
            clearObservedStartEvents();
            startRunnable.run();
        } else {
            stopRunnable.run();
        }
    }
}
