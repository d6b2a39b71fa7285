package indi.etern.musichud.client.ui.render.gpu;

import org.jetbrains.annotations.Nullable;

/// The game's background as a scene texture, shared by the whole process.
public final class MinecraftBackgroundTexture {
    private static @Nullable SceneGpuTexture texture;

    private MinecraftBackgroundTexture() {
    }

    public static @Nullable SceneGpuTexture get() {
        return texture;
    }

    public static void set(@Nullable SceneGpuTexture value) {
        texture = value;
    }

    public static void clear() {
        texture = null;
    }
}
