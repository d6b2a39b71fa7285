// Stand-in for Minecraft's Blaze3D RenderSystem: holds the device and the render thread.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static GpuDevice device;
    private static Thread renderThread;

    private RenderSystem() {
    }

    /** Called by the game's boot on the thread whose GL context is current. */
    public static void initRenderer(GpuDevice gpuDevice) {
        device = gpuDevice;
        renderThread = Thread.currentThread();
    }

    public static GpuDevice getDevice() {
        return device;
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }
}
