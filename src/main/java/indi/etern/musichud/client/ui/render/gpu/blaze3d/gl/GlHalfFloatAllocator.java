/*
 * Creates scene textures as native GL textures, then wraps each for the given device and gives it
 * a view. Whether half-float colour buffers are supported is probed once and reported unchanged
 * afterwards.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneTextureAllocator;

/// Allocates GL-native scene textures, RGBA16F or RGBA8, wrapped for the given GPU device.
public final class GlHalfFloatAllocator implements SceneTextureAllocator {
    /**
     * Every texture can both be rendered into and be sampled.
     */
    private static final int USAGE = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING;

    private final GpuDevice device;
    private final boolean supported;

    public GlHalfFloatAllocator(GpuDevice device) {
        this.device = device;
        this.supported = GlSupportProbe.supportsHalfFloatColorBuffer(device);
    }

    @Override
    public SceneAllocatedTexture allocate(String label, int width, int height, boolean preferHalfFloat) {
        // The half-float request goes straight to creation, and the reported format follows it;
        // creation throws when the driver does not keep the requested format.
        SceneNativeTexture nativeTexture = SceneNativeTexture.create(USAGE, label, width, height, preferHalfFloat);
        try {
            GpuTexture texture = NeoForgeValidationBridge.wrap(device, nativeTexture);
            GpuTextureView view = device.createTextureView(texture);
            return new SceneAllocatedTexture(
                    texture, view, preferHalfFloat ? SceneTextureFormat.RGBA16F : SceneTextureFormat.RGBA8);
        } catch (RuntimeException | Error failure) {
            nativeTexture.close();
            throw failure;
        }
    }

    @Override
    public boolean supportsHalfFloat() {
        return supported;
    }
}
