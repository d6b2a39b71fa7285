// Stand-in for Blaze3D's CommandEncoder on the current OpenGL context.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalInt;
import java.util.function.Supplier;

import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL44;

public final class CommandEncoder {
    /**
     * No check is made here that the target is open, has render-attachment usage, or that no other
     * pass is open, while the game's encoder throws in each case.
     */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView target, OptionalInt clearArgb) {
        clearArgb.ifPresent(argb -> clearColorTexture(target.texture(), argb));
        return new RenderPass();
    }

    public void clearColorTexture(GpuTexture texture, int argb) {
        GpuTexture backing = texture instanceof ValidationGpuTexture validated ? validated.getRealTexture() : texture;
        float[] rgba = {(argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f, (argb >>> 24) / 255f};
        GL44.glClearTexImage(((GlTexture) backing).glId(), 0, GL11.GL_RGBA, GL11.GL_FLOAT, rgba);
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        slice.buffer().data.put(slice.offset(), data, data.position(), data.remaining());
    }
}
