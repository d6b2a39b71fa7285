/*
 * Implements the scene GPU context on Blaze3D. It creates and tracks render targets and meshes,
 * builds render pipelines lazily per key, and packs each draw's uniforms into dynamic uniform
 * storages shared per pipeline, uniform name and size. It then issues fullscreen or indexed passes
 * into the targets. Most public methods require the render thread and an open context. Draws
 * during a frame write uniform slices, and endFrame then advances only the storages written. close
 * frees every tracked resource and the process-global backdrop textures, and it removes the
 * interop backend only if no newer context has been built since.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import indi.etern.musichud.MusicHud;
import indi.etern.musichud.client.ui.render.RenderStats;
import indi.etern.musichud.client.ui.render.gpu.HudPanelBackdrop;
import indi.etern.musichud.client.ui.render.gpu.MinecraftBackgroundTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneDraw;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuContext;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneIndexedDraw;
import indi.etern.musichud.client.ui.render.gpu.SceneMesh;
import indi.etern.musichud.client.ui.render.gpu.ScenePipelineKey;
import indi.etern.musichud.client.ui.render.gpu.SceneSamplerBinding;
import indi.etern.musichud.client.ui.render.gpu.SceneSampling;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.SceneUniformBinding;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlHalfFloatAllocator;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;
import indi.etern.musichud.client.ui.render.interop.SceneInteropBackends;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;
import indi.etern.musichud.interfaces.ClientConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DynamicUniformStorage;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SceneGpuContextImpl implements SceneGpuContext {
    private final SceneNativePassRenderer renderer;
    private final SceneTextureAllocator blazeAllocator;
    /**
     * On OpenGL this is the native GL allocator. Elsewhere it is the same Blaze allocator
     * instance, so a native-path choice still ends in a Blaze RGBA8 allocation.
     */
    private final SceneTextureAllocator halfFloatAllocator;
    /**
     * Device limit read once. Both target factories reject a width or height above it, and each
     * texture is also handed this value.
     */
    private final int maxTextureSize;
    private final boolean openGl;
    /**
     * True only on OpenGL when the native allocator reports half-float support. It gates whether
     * an RGBA16F request is passed on as a half-float allocation.
     */
    private final boolean rgba16fTargets;
    /**
     * Cache keyed only by pipeline key, filled by pipeline() and precompilePipelines(), and
     * emptied on close.
     */
    private final Map<ScenePipelineKey, ScenePipeline> pipelines = new HashMap<>();
    /**
     * One storage per pipeline name, uniform name and UBO size. A uniform whose size changes gets
     * a separate storage rather than reusing the old one.
     */
    private final Map<UniformKey, DynamicUniformStorage<UniformAdapter>> uniformStorages = new HashMap<>();
    /**
     * Identity-based set of the storages written since the last endFrame, so each storage instance
     * is advanced at most once per frame.
     */
    private final Set<DynamicUniformStorage<UniformAdapter>> writtenStorages =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Targets still owned by this context. release removes entries, and close frees whatever
     * remains.
     */
    private final List<SceneGpuTextureImpl> textures = new ArrayList<>();
    private final List<SceneGpuMeshImpl> meshes = new ArrayList<>();
    /**
     * Scratch maps reused on every draw. A map returned by samplers() or uniforms() is overwritten
     * by the next call, so it must be consumed before another draw.
     */
    private final Map<String, SceneNativePassRenderer.BoundTexture> samplerScratch = new HashMap<>();
    private final Map<String, GpuBufferSlice> uniformScratch = new HashMap<>();
    /**
     * Backdrop work queued by deferBackdrop, drained by runDeferredBackdrop and discarded on
     * close.
     */
    private final List<Runnable> deferredBackdrops = new ArrayList<>();
    /** The generation of this context: close() only clears the global interop if this
     *  context is still the newest one - see {@link #close()}. */
    private final int generation = ++latestGeneration;
    /**
     * Incremented once per construction in the field initializer. Example: context A gets
     * generation 1 and then B gets 2. Closing A leaves the interop B installed, while closing B
     * clears it because 2 is still the latest.
     */
    private static int latestGeneration;
    /**
     * Set once by close. assertOpen then rejects further use.
     */
    private boolean closed;

    /**
     * Must run on the render thread. The pass renderer is told true for every non-OpenGL backend,
     * the same condition passOutputMirrored reports.
     */
    public SceneGpuContextImpl() {
        RenderSystem.assertOnRenderThread();
        GpuDevice device = RenderSystem.getDevice();
        this.openGl = Blaze3dBackends.isOpenGl(device);
        this.renderer = new SceneNativePassRenderer(!openGl);
        this.blazeAllocator = new BlazeTextureAllocator(device);
        this.halfFloatAllocator = openGl ? new GlHalfFloatAllocator(device) : blazeAllocator;
        this.maxTextureSize = device.getMaxTextureSize();
        // Computed after halfFloatAllocator exists. On a non-GL backend it is false whatever the
        // allocator says.
        this.rgba16fTargets = openGl && halfFloatAllocator.supportsHalfFloat();
        // Installs the interop backend for this device.
        SceneInterop.install(SceneInteropBackends.create(device));
    }

    /**
     * Each side must be within 1..maxTextureSize. RGBA16F is requested only if the format asks for
     * it, the device supports it and the config does not force RGBA8. Example on OpenGL: an RGBA8
     * target with forceGL32Path off goes to the Blaze allocator. With forceGL32Path on, it goes to
     * the native allocator with halfFloat false.
     */
    @Override
    public SceneGpuTexture createRenderTarget(String label, int width, int height, SceneTextureFormat format) {
        assertOpen();
        // Example: 0x256 or (maxTextureSize+1)x256 throws before any allocation.
        if (width < 1 || height < 1 || width > maxTextureSize || height > maxTextureSize) {
            throw new IllegalArgumentException("Invalid scene target size: " + width + "x" + height);
        }
        boolean requestedRgba16f = format == SceneTextureFormat.RGBA16F && rgba16fTargets
                && !ClientConfig.getInstance().getForceRgba8Fallback();
        // The native GL allocator is used for half-float targets, or for all targets when
        // the GL32 path is forced.
        boolean nativePath = openGl && (requestedRgba16f
                || ClientConfig.getInstance().getForceGL32Path());
        SceneTextureAllocator.SceneAllocatedTexture allocated;
        try {
            allocated = (nativePath ? halfFloatAllocator : blazeAllocator)
                    .allocate(label, width, height, requestedRgba16f);
        } catch (RuntimeException | LinkageError failure) {
            if (!nativePath) {
                throw failure;
            }
            // Fall back to the RGBA8 Blaze allocation if the native allocation fails.
            allocated = blazeAllocator.allocate(label, width, height, false);
        }
        // The texture keeps the requested format while the allocation records the format actually
        // obtained, which is RGBA8 after a fallback. It is tracked for close and counted in render
        // stats by byte size.
        SceneGpuTextureImpl texture = new SceneGpuTextureImpl(format, allocated, maxTextureSize);
        textures.add(texture);
        RenderStats.targetCreated(compactLabel(label), texture.byteSize());
        return texture;
    }

    /**
     * Unlike createRenderTarget, on OpenGL this always goes through the native allocator
     * regardless of forceGL32Path. Any failure there falls back to a Blaze RGBA8 target.
     */
    @Override
    public SceneGpuTexture createNativeRenderTarget(String label, int width, int height,
                                                    SceneTextureFormat format) {
        assertOpen();
        if (width < 1 || height < 1 || width > maxTextureSize || height > maxTextureSize) {
            throw new IllegalArgumentException("Invalid scene target size: " + width + "x" + height);
        }
        boolean requestedRgba16f = format == SceneTextureFormat.RGBA16F && rgba16fTargets
                && !ClientConfig.getInstance().getForceRgba8Fallback();
        SceneTextureAllocator.SceneAllocatedTexture allocated;
        if (openGl) {
            try {
                allocated = halfFloatAllocator.allocate(label, width, height, requestedRgba16f);
            } catch (RuntimeException | LinkageError failure) {
                allocated = blazeAllocator.allocate(label, width, height, false);
            }
        } else {
            // Non-GL backends always use the RGBA8 Blaze allocation.
            allocated = blazeAllocator.allocate(label, width, height, false);
        }
        SceneGpuTextureImpl texture = new SceneGpuTextureImpl(format, allocated, maxTextureSize);
        textures.add(texture);
        RenderStats.targetCreated(compactLabel(label), texture.byteSize());
        return texture;
    }

    /** Strips the product and role prefixes from a label so the render stats get short names. */
    private static String compactLabel(String label) {
        String tag = label.startsWith("MusicHud ") ? label.substring("MusicHud ".length()) : label;
        if (tag.startsWith("cover ")) {
            return tag.substring("cover ".length());
        }
        if (tag.startsWith("scene ")) {
            return tag.substring("scene ".length());
        }
        if (tag.startsWith("procedural ")) {
            return tag.substring("procedural ".length());
        }
        return tag.equals("canonical cover") ? "canonical" : tag;
    }

    /**
     * The RenderPipeline is built on the first request for a key, and the same ScenePipeline is
     * returned afterwards until close empties the cache.
     */
    @Override
    public ScenePipeline pipeline(ScenePipelineKey key, SceneTextureFormat targetFormat) {
        assertOpen();
        // The target format does not select a different pipeline.
        return pipelines.computeIfAbsent(key, ignored ->
                new VanillaScenePipeline(key.name(), createPipeline(key)));
    }

    /**
     * The mesh is tracked so close frees it if the caller never releases it.
     */
    @Override
    public SceneMesh createMesh(String label, int vertexBytes, short[] indices) {
        assertOpen();
        SceneGpuMeshImpl mesh = new SceneGpuMeshImpl(label, vertexBytes, indices);
        meshes.add(mesh);
        return mesh;
    }

    @Override
    public void updateMesh(SceneMesh mesh, ByteBuffer vertices) {
        assertOpen();
        // The byte count is taken from the buffer's remaining bytes before the upload.
        RenderStats.meshUploaded(vertices.remaining());
        requireMesh(mesh).update(vertices);
    }

    /**
     * Uniforms are written into their storages before the pass runs, which also marks those
     * storages for the next endFrame.
     */
    @Override
    public void draw(SceneDraw draw) {
        assertOpen();
        RenderStats.pass();
        SceneGpuTextureImpl target = requireTexture(draw.target());
        Map<String, SceneNativePassRenderer.BoundTexture> samplers = samplers(draw);
        Map<String, GpuBufferSlice> uniforms = uniforms(draw);
        renderer.draw(requirePipeline(draw.pipeline()), target.view(), samplers, uniforms);
    }

    /**
     * Opens its own render pass on the target with no clear colour, so existing contents are kept.
     * The pass is closed by try-with-resources even if a binding throws.
     */
    @Override
    public void drawIndexed(SceneIndexedDraw draw) {
        assertOpen();
        RenderStats.pass();
        SceneGpuTextureImpl target = requireTexture(draw.draw().target());
        SceneGpuMeshImpl mesh = requireMesh(draw.mesh());
        Map<String, SceneNativePassRenderer.BoundTexture> samplers = samplers(draw.draw());
        Map<String, GpuBufferSlice> uniforms = uniforms(draw.draw());
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "MusicHud indexed draw", target.view(), OptionalInt.empty())) {
            pass.setPipeline(requirePipeline(draw.draw().pipeline()));
            pass.setVertexBuffer(0, mesh.vertices());
            // Indices are 16-bit, matching the short[] the mesh was created from.
            pass.setIndexBuffer(mesh.indices(), VertexFormat.IndexType.SHORT);
            samplers.forEach((name, binding) ->
                    pass.bindTexture(name, binding.view(), binding.sampler()));
            uniforms.forEach(pass::setUniform);
            // Draws every index from the start of the buffer with base vertex 0 and one instance.
            pass.drawIndexed(0, 0, mesh.indexCount(), 1);
        }
    }

    @Override
    public void clear(SceneGpuTexture target, int argb) {
        assertOpen();
        requireTexture(target).clear(argb);
    }

    /**
     * Textures from another implementation are ignored. Stats are decremented only when the
     * texture was still tracked, so releasing twice, or after close has already counted it, does
     * not subtract twice.
     */
    @Override
    public void release(SceneGpuTexture texture) {
        if (!(texture instanceof SceneGpuTextureImpl impl)) {
            return;
        }
        if (!closed) {
            if (textures.remove(impl)) {
                RenderStats.targetReleased(impl.byteSize());
            }
        }
        impl.close();
    }

    /**
     * Has no open check. After close, the list is already empty and removal is a no-op.
     */
    @Override
    public void release(SceneMesh mesh) {
        if (!(mesh instanceof SceneGpuMeshImpl impl)) {
            return;
        }
        meshes.remove(impl);
        impl.close();
    }

    @Override
    public boolean passOutputMirrored() {
        // Pass output is mirrored on every backend except OpenGL.
        return !openGl;
    }

    /**
     * Returns null while the main render target has no colour view. The last argument flags
     * mirrored output on every non-OpenGL backend.
     */
    @Override
    public @Nullable MainColorSource mainColorSource() {
        assertOpen();
        Minecraft minecraft = Minecraft.getInstance();
        RenderTarget main = minecraft.getMainRenderTarget();
        GpuTextureView view = main.getColorTextureView();
        if (view == null) {
            return null;
        }
        return new MainColorSource(SceneTextureAdapters.wrap(view), main.width, main.height,
                minecraft.getWindow().getGuiScale(), !openGl);
    }

    /**
     * NEAREST maps to a nearest clamp sampler, and every other sampling mode to a linear clamp
     * single-level sampler. A repeated name keeps only the last binding.
     */
    private Map<String, SceneNativePassRenderer.BoundTexture> samplers(SceneDraw draw) {
        samplerScratch.clear();
        for (SceneSamplerBinding binding : draw.samplers()) {
            samplerScratch.put(binding.name(), new SceneNativePassRenderer.BoundTexture(
                    SceneTextureAdapters.view(binding.texture()),
                    binding.sampling() == SceneSampling.NEAREST
                            ? SceneSamplers.nearestClamp()
                            : SceneSamplers.linearClampSingleLevel()));
        }
        return samplerScratch;
    }

    /**
     * Each binding writes a slice even if its name repeats, but only the last slice per name is
     * bound.
     */
    private Map<String, GpuBufferSlice> uniforms(SceneDraw draw) {
        uniformScratch.clear();
        for (SceneUniformBinding binding : draw.uniforms()) {
            uniformScratch.put(binding.name(), uniformSlice(draw.pipeline(), binding.name(), binding.uniform()));
        }
        return uniformScratch;
    }

    /**
     * Example: a blur pipeline named SCENE_BLUR_GAUSSIAN with "MHBlur" of size 32 keys one
     * storage, and every write to it in a frame appends a new slice. Stats count the size once per
     * write.
     */
    private GpuBufferSlice uniformSlice(ScenePipeline pipeline, String name, SceneUniform uniform) {
        int size = uniform.getUBOSize();
        RenderStats.uniformUploaded(size);
        UniformKey key = new UniformKey(pipeline.name(), name, size);
        DynamicUniformStorage<UniformAdapter> storage = uniformStorages.computeIfAbsent(key,
                ignored -> new DynamicUniformStorage<>("MusicHud GPU uniform " + name, size, 256));
        writtenStorages.add(storage);
        return storage.writeUniform(new UniformAdapter(uniform));
    }

    /**
     * Size is part of the key so uniforms of different UBO sizes never share a storage.
     */
    private record UniformKey(String pipeline, String name, int size) {
    }

    /**
     * Bridges a scene uniform to the storage callback by letting it write its own bytes into the
     * provided buffer.
     */
    private record UniformAdapter(SceneUniform uniform) implements DynamicUniformStorage.DynamicUniform {
        @Override
        public void write(@NotNull ByteBuffer buffer) {
            uniform.write(buffer);
        }
    }

    /**
     * The switch covers every key. Sampler and uniform-block names must match what the named
     * shaders declare. SCENE_COVER_WARP_PROCEDURAL is the only pipeline built from the static mesh
     * builder rather than the renderer's fullscreen builder.
     */
    private RenderPipeline createPipeline(ScenePipelineKey key) {
        return switch (key) {
            case SCENE_CAPTURE ->
                    renderer.pipeline("scene_capture")
                            .withSampler("Sampler0")
                            .withUniform("MHCapture", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_COPY ->
                    renderer.pipeline("scene_copy")
                            .withSampler("Sampler0")
                            .build();
            case SCENE_BACKGROUND_BAKE ->
                    renderer.pipeline("scene_background_bake")
                            .withSampler("Sampler0")
                            .withUniform("MHBackgroundBake", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_BLUR_DOWNSAMPLE -> blurPipeline("scene_blur_downsample");
            case SCENE_BLUR_GAUSSIAN -> blurPipeline("scene_blur_gaussian");
            case SCENE_BLUR_UPSAMPLE -> blurPipeline("scene_blur_upsample");
            case SCENE_BLUR_COPY -> blurPipeline("scene_blur_copy");
            case SCENE_BLUR_CROP ->
                    renderer.pipeline("scene_blur_crop")
                            .withSampler("Sampler0")
                            .withUniform("MHCrop", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_BLOOM_COMPOSITE ->
                    renderer.pipeline("scene_bloom_composite")
                            .withSampler("Sampler0")
                            .withUniform("MHBloom", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_COVER_RESOLVE ->
                    renderer.pipeline("scene_cover_resolve")
                            .withSampler("Sampler0")
                            .withUniform("MHCoverResolve", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_COVER_WARP_PROCEDURAL ->
                    SceneNativePassRenderer.meshPipeline("scene_cover_warp_procedural")
                            .withSampler("Sampler0")
                            .withUniform("MHWarp", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_COVER_LAYERS ->
                    renderer.pipeline("scene_cover_layers")
                            .withSampler("Sampler0")
                            .withUniform("MHCover", UniformType.UNIFORM_BUFFER)
                            .build();
            // The overlay is built with two samplers and two uniform blocks, so its draws should
            // bind both names of each kind.
            case SCENE_COVER_OVERLAY ->
                    renderer.pipeline("scene_cover_overlay")
                            .withSampler("Sampler0")
                            .withSampler("Sampler1")
                            .withUniform("MHOverlay", UniformType.UNIFORM_BUFFER)
                            .withUniform("MHBackgroundAdjust", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_COVER_BLEND ->
                    renderer.pipeline("scene_cover_blend")
                            .withSampler("Sampler0")
                            .withSampler("Sampler1")
                            .withUniform("MHCoverBlend", UniformType.UNIFORM_BUFFER)
                            .build();
            case SCENE_ARTWORK_DOWNSAMPLE ->
                    renderer.pipeline("scene_artwork_downsample")
                            .withSampler("Sampler0")
                            .withUniform("MHArtworkDownsample", UniformType.UNIFORM_BUFFER)
                            .build();
        };
    }

    /**
     * All four blur stages share one sampler and the MHBlur uniform layout and differ only in
     * fragment shader.
     */
    private RenderPipeline blurPipeline(String fragment) {
        return renderer.pipeline(fragment)
                .withSampler("Sampler0")
                .withUniform("MHBlur", UniformType.UNIFORM_BUFFER)
                .build();
    }

    /**
     * Only pipelines produced by this context's cache are accepted. Any other implementation
     * throws.
     */
    private static RenderPipeline requirePipeline(ScenePipeline pipeline) {
        if (!(pipeline instanceof VanillaScenePipeline vanilla)) {
            throw new IllegalArgumentException("Unsupported scene pipeline: " + pipeline.name());
        }
        return vanilla.renderPipeline();
    }

    /**
     * Rejects textures not created by a context of this class.
     */
    private static SceneGpuTextureImpl requireTexture(SceneGpuTexture texture) {
        if (!(texture instanceof SceneGpuTextureImpl impl)) {
            throw new IllegalArgumentException("Unsupported scene texture");
        }
        return impl;
    }

    private static SceneGpuMeshImpl requireMesh(SceneMesh mesh) {
        if (!(mesh instanceof SceneGpuMeshImpl impl)) {
            throw new IllegalArgumentException("Unsupported scene mesh");
        }
        return impl;
    }

    /**
     * The thread check comes first, so a call from another thread fails that way even on a closed
     * context.
     */
    private void assertOpen() {
        RenderSystem.assertOnRenderThread();
        if (closed) {
            throw new IllegalStateException("Scene GPU context is closed");
        }
    }

    /**
     * A second call returns immediately. Each remaining target is subtracted from render stats
     * before it is closed. Pipelines are only dropped from the cache, while the renderer itself is
     * closed.
     */
    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        if (closed) {
            return;
        }
        closed = true;
        deferredBackdrops.clear();
        // Process-global source textures are cleared together with the context.
        MinecraftBackgroundTexture.clear();
        HudPanelBackdrop.clear();
        for (SceneGpuTextureImpl texture : new ArrayList<>(textures)) {
            RenderStats.targetReleased(texture.byteSize());
            texture.close();
        }
        textures.clear();
        for (SceneGpuMeshImpl mesh : new ArrayList<>(meshes)) {
            mesh.close();
        }
        meshes.clear();
        for (DynamicUniformStorage<UniformAdapter> storage : uniformStorages.values()) {
            storage.close();
        }
        uniformStorages.clear();
        writtenStorages.clear();
        pipelines.clear();
        renderer.close();
        // Only the newest context owns the global interop.
        if (generation == latestGeneration) {
            SceneInterop.install(null);
        }
    }

    /**
     * A null work item is ignored.
     */
    @Override
    public void deferBackdrop(@Nullable Runnable work) {
        assertOpen();
        if (work != null) {
            deferredBackdrops.add(work);
        }
    }

    /**
     * Has no open check, and after close the queue is empty, so it just returns. The queue is
     * copied and cleared before running, so work deferred by a step is kept for the next call
     * instead of running in this batch.
     */
    @Override
    public void runDeferredBackdrop() {
        if (deferredBackdrops.isEmpty()) {
            return;
        }
        List<Runnable> work = new ArrayList<>(deferredBackdrops);
        deferredBackdrops.clear();
        for (Runnable step : work) {
            try {
                step.run();
            } catch (RuntimeException failure) {
                // One failed backdrop pass must not abort the batch.
                MusicHud.getLogger(SceneGpuContextImpl.class)
                        .debug("While composing a deferred backdrop", failure);
            }
        }
    }

    /**
     * Call once per frame after all draws. Clearing the set means a storage not written in the
     * next frame is not advanced then.
     */
    @Override
    public void endFrame() {
        if (closed) {
            return;
        }
        // Only the storages written this frame get their frame advanced.
        for (DynamicUniformStorage<UniformAdapter> storage : writtenStorages) {
            storage.endFrame();
        }
        writtenStorages.clear();
    }

    /**
     * Builds any missing pipeline into the cache, so later pipeline() calls return the same
     * objects. It then precompiles each one. An invalid or throwing pipeline makes the result
     * FAILED, but the loop still tries the rest, and NOT_READY caches nothing.
     */
    @Override
    public SceneGpuContext.PrecompileResult precompilePipelines() {
        assertOpen();
        // The shader sources may not be loaded yet; the caller retries later.
        if (!shaderSourcesReady()) {
            return SceneGpuContext.PrecompileResult.NOT_READY;
        }
        GpuDevice device = RenderSystem.getDevice();
        boolean allValid = true;
        for (ScenePipelineKey key : ScenePipelineKey.values()) {
            ScenePipeline pipeline = pipelines.computeIfAbsent(key, ignored ->
                    new VanillaScenePipeline(key.name(), createPipeline(key)));
            if (pipeline instanceof VanillaScenePipeline vanilla) {
                try {
                    // The &= keeps allValid false once any pipeline reports invalid.
                    allValid &= device.precompilePipeline(vanilla.renderPipeline()).isValid();
                } catch (RuntimeException | LinkageError failure) {
                    MusicHud.getLogger(SceneGpuContextImpl.class)
                            .debug("While precompiling scene pipeline " + key, failure);
                    allValid = false;
                }
            }
        }
        return allValid
                ? SceneGpuContext.PrecompileResult.DONE
                : SceneGpuContext.PrecompileResult.FAILED;
    }

    /** True once the fullscreen vertex shader and the scene capture fragment shader are
     *  available in Minecraft's shader manager. */
    private static boolean shaderSourcesReady() {
        Minecraft minecraft = Minecraft.getInstance();
        ShaderManager shaders = minecraft == null ? null : minecraft.getShaderManager();
        if (shaders == null) {
            return false;
        }
        return shaders.getShader(id("core/fullscreen"), ShaderType.VERTEX) != null
                && shaders.getShader(id("core/scene_capture"), ShaderType.FRAGMENT) != null;
    }

    /**
     * Shader identifiers are resolved in the music_hud namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("music_hud", path);
    }
}
