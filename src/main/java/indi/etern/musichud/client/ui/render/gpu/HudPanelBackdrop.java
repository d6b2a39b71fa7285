package indi.etern.musichud.client.ui.render.gpu;

import org.jetbrains.annotations.Nullable;

/// The backdrop behind the HUD panel, shared by the whole process.
public final class HudPanelBackdrop {
    private static @Nullable SceneGpuTexture texture;

    private HudPanelBackdrop() {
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
