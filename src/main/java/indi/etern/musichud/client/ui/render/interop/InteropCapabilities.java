package indi.etern.musichud.client.ui.render.interop;

public enum InteropCapabilities {
    /** Images go both ways without copies. */
    FULL
}
