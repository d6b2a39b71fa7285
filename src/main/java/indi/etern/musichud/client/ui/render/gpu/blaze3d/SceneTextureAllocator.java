package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

/// Makes the texture and view behind one scene target.
public interface SceneTextureAllocator {
    SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat);

    boolean supportsHalfFloat();

    /** The format is the one obtained, which may be other than the one asked. */
    record SceneAllocatedTexture(GpuTexture texture, GpuTextureView view, SceneTextureFormat format) {
    }
}
