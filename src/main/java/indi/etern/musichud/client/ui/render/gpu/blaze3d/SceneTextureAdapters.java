package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;

/// Between Blaze3D views and scene textures.
public final class SceneTextureAdapters {
    private SceneTextureAdapters() {
    }

    /** A scene texture over a view owned elsewhere; releasing it does nothing to the view. */
    public static BlazeTextureViewRef wrap(GpuTextureView view) {
        return new Wrapped(view);
    }

    public static GpuTextureView view(SceneGpuTexture texture) {
        if (texture instanceof BlazeTextureViewRef ref) {
            return ref.view();
        }
        throw new IllegalArgumentException("Not a Blaze3D scene texture");
    }

    private record Wrapped(GpuTextureView view) implements BlazeTextureViewRef {
    }
}
