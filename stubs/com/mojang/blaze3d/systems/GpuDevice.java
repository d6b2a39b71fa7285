// Stand-in for Minecraft's Blaze3D GpuDevice: the members the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public interface GpuDevice {
    GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int layers, int mips);

    GpuTextureView createTextureView(GpuTexture texture);

    GpuBuffer createBuffer(Supplier<String> label, int usage, long size);

    GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data);

    CommandEncoder createCommandEncoder();

    int getMaxTextureSize();

    CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline);

    String getBackendName();

    /** Samplers clamp to the edge and have a single level; linear or nearest filtering. */
    GpuSampler createSampler(boolean linear);
}
