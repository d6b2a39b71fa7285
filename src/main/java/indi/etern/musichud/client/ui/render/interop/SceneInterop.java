package indi.etern.musichud.client.ui.render.interop;

import org.jetbrains.annotations.Nullable;

/// The interop backend of the newest scene GPU context.
public final class SceneInterop {
    private static @Nullable SceneInteropBackend backend;

    private SceneInterop() {
    }

    public static void install(@Nullable SceneInteropBackend installed) {
        backend = installed;
    }

    /** Null where the device has no interop, and when no context is open. */
    public static @Nullable SceneInteropBackend backend() {
        return backend;
    }
}
