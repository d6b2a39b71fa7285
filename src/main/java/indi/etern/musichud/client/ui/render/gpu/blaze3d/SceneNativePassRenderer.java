/*
 * Builds render pipelines for the scene's fullscreen passes and mesh passes, and runs a single
 * fullscreen pass into a target texture. Both pipeline kinds turn off depth testing, depth writes,
 * culling and blending. The fullscreen kind has no vertex attributes and picks its vertex shader
 * from the flip flag given at construction. draw checks the bound textures against the
 * destination, creates a small vertex buffer on first use, then binds textures and uniforms by
 * name and draws one triangle. That buffer is kept across draws until close releases it, and both
 * calls must run on the render thread.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.resources.Identifier;

/// Fullscreen and mesh pipeline building and fullscreen pass rendering for the scene.
final class SceneNativePassRenderer implements AutoCloseable {
    /**
     * Fixed at construction; selects "core/fullscreen_flip" over "core/fullscreen" for every
     * fullscreen pipeline this instance builds.
     */
    private final boolean flipVertexV;
    /**
     * Null until the first draw and again after close; a draw after close creates a new one.
     */
    private GpuBuffer fullscreenVertices;

    /// A texture view together with the sampler it is bound with.
    record BoundTexture(GpuTextureView view, GpuSampler sampler) {}

    SceneNativePassRenderer(boolean flipVertexV) { this.flipVertexV = flipVertexV; }

    /**
     * The fragment name sets both the pipeline location and the fragment shader, so "blur" gives
     * "pipeline/blur" and "core/blur". The caller builds the returned builder.
     */
    public RenderPipeline.Builder pipeline(String fragment) {
        return RenderPipeline.builder()
                .withLocation(id("pipeline/" + fragment))
                .withVertexShader(id(flipVertexV ? "core/fullscreen_flip" : "core/fullscreen"))
                .withFragmentShader(id("core/" + fragment))
                .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
    }

    /**
     * Static because it does not use the flip flag; one shader name supplies both stages, and
     * vertices carry position and texture coordinates.
     */
    public static RenderPipeline.Builder meshPipeline(String shader) {
        return RenderPipeline.builder()
                .withLocation(id("pipeline/" + shader))
                .withVertexShader(id("core/" + shader))
                .withFragmentShader(id("core/" + shader))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.TRIANGLES)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
    }

    /**
     * Every location built here uses the "music_hud" namespace.
     */
    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("music_hud", path); }

    public void draw(RenderPipeline pipeline, GpuTextureView destination,
                     Map<String, BoundTexture> textures, Map<String, GpuBufferSlice> uniforms) {
        RenderSystem.assertOnRenderThread();
        // Comparing the underlying textures as well as the views also rejects a separate view of
        // the destination's texture.
        for (BoundTexture texture : textures.values()) {
            if (texture.view() == destination || texture.view().texture() == destination.texture()) {
                throw new IllegalArgumentException("Scene pass cannot sample its own attachment");
            }
        }
        if (fullscreenVertices == null) {
            // Nothing is written into these 16 bytes; with the empty vertex format the shader
            // reads no attributes, so the buffer only fills vertex slot 0.
            fullscreenVertices = RenderSystem.getDevice().createBuffer(() -> "MusicHud fullscreen", GpuBuffer.USAGE_VERTEX, 4L * Integer.BYTES);
        }
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "MusicHud scene pass", destination, OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.setVertexBuffer(0, fullscreenVertices);
            textures.forEach((name, texture) -> pass.bindTexture(name, texture.view(), texture.sampler()));
            uniforms.forEach(pass::setUniform);
            // Three vertices from index 0 make one triangle, so the fullscreen vertex shader must
            // cover the target on its own.
            pass.draw(0, 3);
        }
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        if (fullscreenVertices != null) {
            fullscreenVertices.close();
            // Clearing the field makes a second close do nothing.
            fullscreenVertices = null;
        }
    }
}
