/*
 * Picks the interop backend for a device by its backend name.
 */
package indi.etern.musichud.client.ui.render.interop;

import com.mojang.blaze3d.systems.GpuDevice;

import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;
import indi.etern.musichud.client.ui.render.interop.gl.GlInteropBackend;

import org.jetbrains.annotations.Nullable;

public final class SceneInteropBackends {
    private SceneInteropBackends() {
    }

    public static @Nullable SceneInteropBackend create(GpuDevice device) {
        // Only an OpenGL device gets a backend, the shared GlInteropBackend instance; every other
        // device gets null, meaning no interop.
        return Blaze3dBackends.isOpenGl(device) ? GlInteropBackend.INSTANCE : null;
    }
}
