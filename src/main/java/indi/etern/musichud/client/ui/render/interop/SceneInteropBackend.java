package indi.etern.musichud.client.ui.render.interop;

import icyllis.arc3d.engine.Image;
import icyllis.arc3d.engine.ImmediateContext;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;

import org.jetbrains.annotations.Nullable;

/// Moves images between Modern UI's Arc3D and the scene renderer on one graphics backend.
public interface SceneInteropBackend {
    InteropCapabilities capabilities();

    /** Takes over the caller's reference to the image; null when it cannot be sampled. */
    @Nullable InteropSource importImage(@Nullable Image image, InteropUsage usage);

    @Nullable InteropTarget exportTexture(@Nullable SceneGpuTexture texture, InteropUsage usage);

    /** Puts the graphics state back to what the game expects after Arc3D drew. */
    void prepareGameGraphics();

    /** Tells Arc3D that the game changed the graphics state. */
    void restoreArc3d();

    void flushArc3d(ImmediateContext context);
}
