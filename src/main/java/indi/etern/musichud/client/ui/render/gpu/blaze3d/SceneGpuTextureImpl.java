package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

/// A scene target over one allocation, owned by the context that made it.
public final class SceneGpuTextureImpl implements BlazeTextureViewRef {
    private final SceneTextureAllocator.SceneAllocatedTexture allocated;
    private boolean closed;

    /** The context has checked the size against the limit; the format that counts is the one obtained. */
    SceneGpuTextureImpl(SceneTextureFormat requested, SceneTextureAllocator.SceneAllocatedTexture allocated,
                        int maxTextureSize) {
        this.allocated = allocated;
    }

    public GpuTexture gpuTexture() {
        return allocated.texture();
    }

    @Override
    public GpuTextureView view() {
        return allocated.view();
    }

    long byteSize() {
        return (long) width() * height() * allocated.format().bytesPerPixel();
    }

    void clear(int argb) {
        RenderSystem.getDevice().createCommandEncoder().clearColorTexture(allocated.texture(), argb);
    }

    /** The view is closed before its texture, once. */
    void close() {
        if (!closed) {
            closed = true;
            allocated.view().close();
            allocated.texture().close();
        }
    }
}
