// Stand-in for NeoForge's event that the client posts on the render thread when it shuts down.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public final class GameShuttingDownEvent extends Event {
}
