// Stand-in for JEI (not the real mod): game bus listeners that live as long as one JEI runtime.
package mezz.jei.neoforge.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class RuntimeEventSubscriptions {
    private final IEventBus eventBus;
    private final List<Consumer<?>> listeners = new ArrayList<>();

    public RuntimeEventSubscriptions(IEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public <T extends Event> void register(Class<T> eventType, Consumer<T> listener) {
        eventBus.addListener(eventType, listener);
        listeners.add(listener);
    }

    public void clear() {
        listeners.forEach(eventBus::unregister);
        listeners.clear();
    }
}
