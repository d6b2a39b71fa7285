// Stand-in for NeoForge's validation layer device: wraps another device, hands out wrapped textures
// and refuses views of textures it did not make.
package net.neoforged.neoforge.client.blaze3d.validation;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public final class ValidationGpuDevice implements GpuDevice {
    private final GpuDevice real;

    public ValidationGpuDevice(GpuDevice real) { this.real = real; }

    public GpuDevice getRealDevice() { return real; }

    @Override
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int layers, int mips) {
        return new ValidationGpuTexture(real.createTexture(label, usage, format, width, height, layers, mips));
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        if (!(texture instanceof ValidationGpuTexture)) {
            throw new IllegalArgumentException("Texture was not made through the validation layer");
        }
        return real.createTextureView(texture);
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) { return real.createBuffer(label, usage, size); }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) { return real.createBuffer(label, usage, data); }

    @Override
    public CommandEncoder createCommandEncoder() { return real.createCommandEncoder(); }

    @Override
    public int getMaxTextureSize() { return real.getMaxTextureSize(); }

    @Override
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) { return real.precompilePipeline(pipeline); }

    @Override
    public String getBackendName() { return real.getBackendName(); }

    @Override
    public GpuSampler createSampler(boolean linear) { return real.createSampler(linear); }
}
