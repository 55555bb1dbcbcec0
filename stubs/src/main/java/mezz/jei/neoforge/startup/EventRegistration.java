// Stand-in for JEI (not the real mod): attaches JEI's GUI handlers to the game bus.
package mezz.jei.neoforge.startup;

import mezz.jei.gui.startup.JeiEventHandlers;
import mezz.jei.neoforge.events.RuntimeEventSubscriptions;

import net.neoforged.neoforge.client.event.ScreenEvent;

public final class EventRegistration {
    private EventRegistration() {
    }

    public static void registerEvents(RuntimeEventSubscriptions subscriptions, JeiEventHandlers handlers) {
        subscriptions.register(ScreenEvent.Render.Post.class, handlers.guiEventHandler()::onDrawScreenPost);
    }
}
