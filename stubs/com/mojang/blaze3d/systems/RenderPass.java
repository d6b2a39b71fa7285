// Stand-in for Blaze3D's RenderPass: nothing is rasterised; it keeps what it is given for tests to
// read back, and a draw fails, as the game's does, when the pipeline's samplers or uniforms are not all given.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

public final class RenderPass implements AutoCloseable {
    /** The newest pass. */
    public static RenderPass last;
    public RenderPipeline pipeline;
    public GpuBuffer vertexBuffer;
    public GpuBuffer indexBuffer;
    public final Map<String, GpuTextureView> textures = new HashMap<>();
    public final Map<String, GpuSampler> samplers = new HashMap<>();
    public final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    /** Vertices or indices drawn by the last draw. */
    public int drawnCount;

    RenderPass() { last = this; }

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }

    public void setVertexBuffer(int slot, GpuBuffer buffer) { vertexBuffer = buffer; }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) { indexBuffer = buffer; }

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        textures.put(name, view);
        samplers.put(name, sampler);
    }

    public void setUniform(String name, GpuBufferSlice slice) { uniforms.put(name, slice); }

    public void draw(int first, int count) { drawn(count); }

    public void drawIndexed(int baseVertex, int firstIndex, int count, int instances) { drawn(count); }

    private void drawn(int count) {
        for (String name : pipeline.samplers()) {
            if (!textures.containsKey(name)) throw new IllegalStateException("Missing sampler " + name);
        }
        for (String name : pipeline.uniforms()) {
            if (!uniforms.containsKey(name)) throw new IllegalStateException("Missing uniform " + name);
        }
        drawnCount = count;
    }

    @Override
    public void close() {
    }
}
