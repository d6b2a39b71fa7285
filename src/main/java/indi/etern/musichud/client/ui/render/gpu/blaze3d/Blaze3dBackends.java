package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.GpuDevice;

public final class Blaze3dBackends {
    private Blaze3dBackends() {
    }

    /** By backend name, so a device behind a validation layer still counts. */
    public static boolean isOpenGl(GpuDevice device) {
        return "OpenGL".equals(device.getBackendName());
    }
}
