// Stand-in for NeoForge's frame event; the game posts Post on the render thread when a frame ends.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static final class Post extends RenderFrameEvent {
    }
}
