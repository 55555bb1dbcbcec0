// Stand-in for NeoForge (not the real loader): posted on the game bus when a server stops.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {
}
