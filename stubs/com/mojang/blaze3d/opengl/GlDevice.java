// Stand-in for Minecraft's OpenGL GpuDevice, on the GL context current on the render thread.
// Textures are real GL textures; buffers keep their bytes in memory; nothing is rasterised.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GlDevice implements GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    @Override
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height, int layers, int mips) {
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        // Only level 0 is allocated, always as a 2D RGBA8 texture whatever the format or layer
        // count, while the game's device allocates each mip level in the texture's own format.
        GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, mips - 1);
        return new GlTexture(usage, label, format, width, height, layers, mips, id);
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) { return new GpuTextureView(texture); }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) { return new GpuBuffer((int) size); }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(data.remaining());
        buffer.data.put(0, data, data.position(), data.remaining());
        return buffer;
    }

    @Override
    public CommandEncoder createCommandEncoder() { return encoder; }

    @Override
    public int getMaxTextureSize() { return GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE); }

    /** Valid when the game's shader manager has both of the pipeline's shaders. */
    @Override
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        // Nothing is compiled or linked here, so a shader that fails to compile still gives a
        // valid pipeline, while the game's device reports such a pipeline as invalid.
        ShaderManager shaders = Minecraft.getInstance().getShaderManager();
        boolean valid = shaders != null
                && shaders.getShader(pipeline.vertexShader(), ShaderType.VERTEX) != null
                && shaders.getShader(pipeline.fragmentShader(), ShaderType.FRAGMENT) != null;
        return () -> valid;
    }

    @Override
    public String getBackendName() { return "OpenGL"; }

    @Override
    public GpuSampler createSampler(boolean linear) { return new GpuSampler(linear); }
}
