/*
 * Allocates scene render targets through the Blaze3D device as single-level RGBA8 textures that
 * can be both drawn into and sampled, each paired with a view. The halfFloat argument is ignored
 * and supportsHalfFloat reports false, so callers always get RGBA8 from this allocator.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

final class BlazeTextureAllocator implements SceneTextureAllocator {
    private static final int USAGE = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING;
    private final GpuDevice device;

    BlazeTextureAllocator(GpuDevice device) {
        this.device = device;
    }

    @Override
    public SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat) {
        GpuTexture texture = device.createTexture(
                label,
                USAGE,
                TextureFormat.RGBA8,
                width,
                height,
                1,
                1);
        // If creating the view throws, the texture already exists and is closed before the failure
        // is rethrown, so nothing is left allocated.
        try {
            return new SceneAllocatedTexture(texture, device.createTextureView(texture), SceneTextureFormat.RGBA8);
        } catch (RuntimeException | Error failure) {
            texture.close();
            throw failure;
        }
    }

    @Override
    public boolean supportsHalfFloat() {
        return false;
    }
}
