/*
 * Tests the Blaze3D scene context on a headless OpenGL device booted with resources before each
 * test. It covers which allocator and format a target gets under driver support and the two JVM
 * switches, clearing and release, pipeline caching and precompilation, and how draws bind
 * samplers, uniforms and meshes. It also covers per-frame uniform storage, the deferred backdrop
 * queue, closing, interop in both directions, the graphics-state handover and trilinear mips.
 * Tests that swap the device through RenderSystem.initRenderer build their own context on it and
 * close it themselves. RenderStats and the installed interop backend are static, so checks compare
 * against values read at the start.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import icyllis.arc3d.granite.GraniteImage;
import icyllis.arc3d.opengl.GLDevice;
import icyllis.arc3d.opengl.GLTexture;
import icyllis.modernui.core.Core;

import indi.etern.musichud.client.ui.render.RenderStats;
import indi.etern.musichud.client.ui.render.gpu.SceneDraw;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuContext;
import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneIndexedDraw;
import indi.etern.musichud.client.ui.render.gpu.ScenePipelineKey;
import indi.etern.musichud.client.ui.render.gpu.SceneSamplerBinding;
import indi.etern.musichud.client.ui.render.gpu.SceneSampling;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.SceneUniformBinding;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlTextureMips;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge;
import indi.etern.musichud.client.ui.render.interop.InteropSource;
import indi.etern.musichud.client.ui.render.interop.InteropTarget;
import indi.etern.musichud.client.ui.render.interop.InteropUsage;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;
import indi.etern.musichud.client.ui.render.interop.SceneInteropBackend;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

import static org.junit.jupiter.api.Assertions.*;

/// The scene GPU context on the stand-in game's real (headless) OpenGL device.
class SceneGpuContextImplTest {
    /**
     * A 16-byte uniform block whose write() puts 0.5 at the buffer's position; tests read that
     * float back from the bound slice.
     */
    private static final SceneUniform UNIFORM = new SceneUniform() {
        @Override
        public int getUBOSize() {
            return 16;
        }

        @Override
        public void write(ByteBuffer buffer) {
            buffer.putFloat(0.5f);
        }
    };
    private SceneGpuContextImpl context;

    /**
     * Resources are loaded before the context is made; a fresh context per test keeps targets and
     * queued work from carrying over between tests.
     */
    @BeforeEach
    void boot() {
        Minecraft.boot().loadResources();
        context = new SceneGpuContextImpl();
    }

    /**
     * ClientConfig reads the properties on every call, so a property left set would change target
     * creation in later tests.
     */
    @AfterEach
    void close() {
        context.close();
        System.clearProperty("musichud.forceRgba8Fallback");
        System.clearProperty("musichud.forceGL32Path");
    }

    /**
     * Every helper target is 8x4, so an RGBA8 target is 128 bytes and an RGBA16F target is 256.
     */
    private SceneGpuTextureImpl target(String label, SceneTextureFormat format) {
        return (SceneGpuTextureImpl) context.createRenderTarget(label, 8, 4, format);
    }

    /**
     * Unwraps the validation wrapper first, since only the real GlTexture carries a GL name;
     * leaves the texture bound to GL_TEXTURE_2D for the queries that follow.
     */
    private static int bindGl(GpuTexture texture) {
        int name = ((GlTexture) NeoForgeValidationBridge.unwrap(texture)).glId();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, name);
        return name;
    }

    /**
     * Reads level 0's internal format, which is the format the driver actually allocated.
     */
    private static int internalFormat(SceneGpuTextureImpl texture) {
        bindGl(texture.gpuTexture());
        return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
    }

    /**
     * Always asks for the RGBA8 pipeline variant and binds one linear Sampler0 and the MHBlur
     * block.
     */
    private void draw(SceneGpuTexture target, ScenePipelineKey key, SceneGpuTexture source) {
        ScenePipeline pipeline = context.pipeline(key, SceneTextureFormat.RGBA8);
        context.draw(new SceneDraw(target, pipeline, List.of(new SceneSamplerBinding("Sampler0", source, SceneSampling.LINEAR)),
                List.of(new SceneUniformBinding("MHBlur", UNIFORM))));
    }

    @Test
    void renderTargetFormatFollowsSupportAndSettings() {
        // On this driver the requested RGBA16F is kept: 8x4 pixels at 8 bytes each make 256 bytes.
        SceneGpuTextureImpl half = target("MusicHud cover blur", SceneTextureFormat.RGBA16F);
        assertEquals(GL30.GL_RGBA16F, internalFormat(half));
        assertEquals(8 * 4 * 8, half.byteSize());
        // A plain RGBA8 request goes through Blaze3D and yields its GlTexture class.
        assertEquals(GlTexture.class, target("MusicHud plain", SceneTextureFormat.RGBA8).gpuTexture().getClass());

        // With the fallback switch set, RGBA16F is made as RGBA8, and the byte size follows the
        // format obtained: 8x4x4 is 128.
        System.setProperty("musichud.forceRgba8Fallback", "true");
        SceneGpuTextureImpl fallback = target("MusicHud fallback", SceneTextureFormat.RGBA16F);
        assertEquals(GL11.GL_RGBA8, internalFormat(fallback));
        assertEquals(8 * 4 * 4, fallback.byteSize());

        // The GL32 switch routes even createRenderTarget to the native allocator, whose texture
        // class is SceneNativeTexture.
        System.setProperty("musichud.forceGL32Path", "true");
        assertEquals("SceneNativeTexture", target("MusicHud gl32", SceneTextureFormat.RGBA8).gpuTexture().getClass().getSimpleName());

        int max = RenderSystem.getDevice().getMaxTextureSize();
        // A zero width on a regular target and a height one past the device maximum on a native
        // target are both refused.
        assertThrows(IllegalArgumentException.class, () -> context.createRenderTarget("x", 0, 4, SceneTextureFormat.RGBA8));
        assertThrows(IllegalArgumentException.class, () -> context.createNativeRenderTarget("x", 4, max + 1, SceneTextureFormat.RGBA8));
    }

    @Test
    void nativeTargetsAreGlNativeInBothFormats() {
        // Native targets use the native texture class and keep the requested format in both cases,
        // RGBA8 and RGBA16F.
        SceneGpuTextureImpl rgba8 = (SceneGpuTextureImpl) context.createNativeRenderTarget("n", 4, 4, SceneTextureFormat.RGBA8);
        assertEquals("SceneNativeTexture", rgba8.gpuTexture().getClass().getSimpleName());
        assertEquals(GL11.GL_RGBA8, internalFormat(rgba8));
        SceneGpuTextureImpl half = (SceneGpuTextureImpl) context.createNativeRenderTarget("n", 4, 4, SceneTextureFormat.RGBA16F);
        assertEquals(GL30.GL_RGBA16F, internalFormat(half));
    }

    @Test
    void offOpenGlTargetsAreBlazeRgba8AndThereIsNoInteropOrMips() {
        // A GL device that reports "Vulkan" as its backend name, so every name-based OpenGL check
        // answers no while GL calls still work for the assertions.
        RenderSystem.initRenderer(new GlDevice() {
            @Override
            public String getBackendName() {
                return "Vulkan";
            }
        });
        SceneGpuContextImpl vulkan = new SceneGpuContextImpl();
        SceneGpuTextureImpl texture = (SceneGpuTextureImpl) vulkan.createRenderTarget("v", 8, 4, SceneTextureFormat.RGBA16F);
        // Off OpenGL the RGBA16F request becomes a Blaze3D texture sized as RGBA8: 8x4x4 is 128
        // bytes.
        assertEquals(GlTexture.class, texture.gpuTexture().getClass());
        assertEquals(8 * 4 * 4, texture.byteSize());
        // Off OpenGL, pass output counts as mirrored, no interop backend is installed, and
        // trilinear leaves max level at 0.
        assertTrue(vulkan.passOutputMirrored());
        assertNull(SceneInterop.backend());
        GlTextureMips.enableTrilinear(new AbstractTexture(texture.gpuTexture()));
        bindGl(texture.gpuTexture());
        assertEquals(0, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL));
        vulkan.close();
    }

    @Test
    void targetsWorkBehindTheValidationLayer() {
        // Wraps a real GL device in NeoForge's validation layer.
        RenderSystem.initRenderer(new ValidationGpuDevice(new GlDevice()));
        SceneGpuContextImpl validated = new SceneGpuContextImpl();
        // Both formats come back as validation wrappers over a GlTexture, the form the validating
        // device accepts.
        for (SceneTextureFormat format : SceneTextureFormat.values()) {
            GpuTexture texture = ((SceneGpuTextureImpl) validated.createRenderTarget("v", 4, 4, format)).gpuTexture();
            assertInstanceOf(ValidationGpuTexture.class, texture);
            assertInstanceOf(GlTexture.class, NeoForgeValidationBridge.unwrap(texture));
        }
        validated.close();
    }

    @Test
    void clearWritesTheColourAndReleaseCountsOnce() {
        SceneGpuTextureImpl texture = target("MusicHud panel", SceneTextureFormat.RGBA8);
        // 0xFF3366CC is ARGB: alpha FF, red 33, green 66, blue CC, read back below in RGBA order.
        context.clear(texture, 0xFF3366CC);
        bindGl(texture.gpuTexture());
        ByteBuffer texels = ByteBuffer.allocateDirect(8 * 4 * 4);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, texels);
        assertArrayEquals(new byte[] {0x33, 0x66, (byte) 0xCC, (byte) 0xFF},
                new byte[] {texels.get(0), texels.get(1), texels.get(2), texels.get(3)});

        // Release subtracts the texture's 128 bytes once; a second release changes nothing, and
        // the texture ends up closed.
        long live = RenderStats.liveBytes();
        context.release(texture);
        assertEquals(live - 8 * 4 * 4, RenderStats.liveBytes());
        context.release(texture);
        assertEquals(live - 8 * 4 * 4, RenderStats.liveBytes());
        assertTrue(texture.gpuTexture().isClosed());
    }

    @Test
    void pipelinesAreCachedAndPrecompileWaitsForResources() {
        // SCENE_COPY yields the same cached pipeline for RGBA8 and RGBA16F targets.
        assertSame(context.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA8),
                context.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA16F));
        // Rebooting drops the loaded resources, so precompilation reports NOT_READY until they are
        // loaded again.
        Minecraft minecraft = Minecraft.boot();
        assertEquals(SceneGpuContext.PrecompileResult.NOT_READY, context.precompilePipelines());
        minecraft.loadResources();
        assertEquals(SceneGpuContext.PrecompileResult.DONE, context.precompilePipelines());
    }

    @Test
    void drawBindsSamplersAndUniformsAndRefusesItsOwnTarget() {
        SceneGpuTexture target = target("t", SceneTextureFormat.RGBA8);
        SceneGpuTexture first = target("a", SceneTextureFormat.RGBA8);
        SceneGpuTexture second = target("b", SceneTextureFormat.RGBA8);
        long passes = RenderStats.passes();
        ScenePipeline overlay = context.pipeline(ScenePipelineKey.SCENE_COVER_OVERLAY, SceneTextureFormat.RGBA8);
        // Two samplers and two uniform blocks in one pass; each sampling mode must map to its
        // shared sampler, checked by identity.
        context.draw(new SceneDraw(target, overlay,
                List.of(new SceneSamplerBinding("Sampler0", first, SceneSampling.NEAREST),
                        new SceneSamplerBinding("Sampler1", second, SceneSampling.LINEAR)),
                List.of(new SceneUniformBinding("MHOverlay", UNIFORM), new SceneUniformBinding("MHBackgroundAdjust", UNIFORM))));
        RenderPass pass = RenderPass.last;
        assertSame(SceneSamplers.nearestClamp(), pass.samplers.get("Sampler0"));
        assertSame(SceneSamplers.linearClampSingleLevel(), pass.samplers.get("Sampler1"));
        GpuBufferSlice slice = pass.uniforms.get("MHOverlay");
        // The MHOverlay slice holds the 0.5 that UNIFORM wrote, at the slice's own offset.
        assertEquals(0.5f, slice.buffer().data.getFloat(slice.offset()));
        assertEquals(passes + 1, RenderStats.passes());

        // Sampling the pass's own target is refused.
        assertThrows(IllegalArgumentException.class, () -> draw(target, ScenePipelineKey.SCENE_BLUR_COPY, target));
    }

    @Test
    void drawIndexedDrawsTheMeshThatUpdatesFill() {
        // A 16-byte vertex buffer and six indices.
        SceneGpuMeshImpl mesh = (SceneGpuMeshImpl) context.createMesh("m", 16, new short[] {0, 1, 2, 2, 3, 0});
        // Four bytes land at the start of the vertex buffer, so the byte at index 3 is 4.
        context.updateMesh(mesh, ByteBuffer.wrap(new byte[] {1, 2, 3, 4}));
        assertEquals(4, mesh.vertices().data.get(3));
        ScenePipeline warp = context.pipeline(ScenePipelineKey.SCENE_COVER_WARP_PROCEDURAL, SceneTextureFormat.RGBA8);
        context.drawIndexed(new SceneIndexedDraw(new SceneDraw(target("t", SceneTextureFormat.RGBA8), warp,
                List.of(new SceneSamplerBinding("Sampler0", target("s", SceneTextureFormat.RGBA8), SceneSampling.LINEAR)),
                List.of(new SceneUniformBinding("MHWarp", UNIFORM))), mesh));
        RenderPass pass = RenderPass.last;
        assertSame(mesh.vertices(), pass.vertexBuffer);
        assertSame(mesh.indices(), pass.indexBuffer);
        // The draw uses all six indices; byte offset 8 holds the fifth index, 3.
        assertEquals(6, pass.drawnCount);
        assertEquals(3, mesh.indices().data.getShort(8));

        // Releasing the mesh closes both of its buffers.
        context.release(mesh);
        assertTrue(mesh.vertices().isClosed() && mesh.indices().isClosed());
    }

    @Test
    void endFrameStartsTheUniformStorageOver() {
        SceneGpuTexture target = target("t", SceneTextureFormat.RGBA8);
        SceneGpuTexture source = target("s", SceneTextureFormat.RGBA8);
        // The second pass's uniform lands at offset 16, right after the first 16-byte block; after
        // endFrame, placement starts again at 0.
        draw(target, ScenePipelineKey.SCENE_BLUR_COPY, source);
        draw(target, ScenePipelineKey.SCENE_BLUR_COPY, source);
        assertEquals(16, RenderPass.last.uniforms.get("MHBlur").offset());
        context.endFrame();
        draw(target, ScenePipelineKey.SCENE_BLUR_COPY, source);
        assertEquals(0, RenderPass.last.uniforms.get("MHBlur").offset());
    }

    @Test
    void mainColorSourceIsTheGameTarget() {
        SceneGpuContext.MainColorSource main = context.mainColorSource();
        // The game's main target at 854x480 and GUI scale 2, not mirrored, wrapping the main
        // target's own colour view.
        assertEquals(List.of(854, 480, 2, false), List.of(main.width(), main.height(), main.guiScale(), main.mirrored()));
        assertSame(Minecraft.getInstance().getMainRenderTarget().getColorTextureView(), SceneTextureAdapters.view(main.texture()));
    }

    @Test
    void deferredBackdropsRunOnceSurviveFailuresAndWaitWhenQueuedDuringARun() {
        List<String> ran = new ArrayList<>();
        // This job queues another while the queue runs; the new job waits for the next run.
        context.deferBackdrop(() -> {
            ran.add("a");
            context.deferBackdrop(() -> ran.add("later"));
        });
        // A throwing job does not stop the jobs after it, and no job runs twice.
        context.deferBackdrop(() -> {
            throw new IllegalStateException("failing pass");
        });
        context.deferBackdrop(() -> ran.add("b"));
        context.runDeferredBackdrop();
        assertEquals(List.of("a", "b"), ran);
        context.runDeferredBackdrop();
        assertEquals(List.of("a", "b", "later"), ran);
    }

    @Test
    void closeReleasesEverythingOnceAndOnlyTheNewestUninstallsInterop() {
        int live = RenderStats.liveTargets();
        target("t", SceneTextureFormat.RGBA8);
        // A newer context takes the interop slot, so closing the older one leaves the backend
        // installed.
        SceneGpuContextImpl newer = new SceneGpuContextImpl();
        // Closing frees the one helper target and restores the live count; a second close changes
        // nothing, and later calls throw IllegalStateException.
        context.close();
        assertEquals(live, RenderStats.liveTargets());
        context.close();
        assertEquals(live, RenderStats.liveTargets());
        assertThrows(IllegalStateException.class, () -> context.pipeline(ScenePipelineKey.SCENE_COPY, SceneTextureFormat.RGBA8));
        assertNotNull(SceneInterop.backend());
        newer.close();
        assertNull(SceneInterop.backend());
    }

    @Test
    void importedArc3dTexturesAreSampledAndGivenBack() {
        SceneInteropBackend interop = SceneInterop.backend();
        int name = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, name);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 6, 3, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // Wraps a 6x3 GL texture as an Arc3D image; the import keeps its size and is sampled
        // through the same GL name.
        InteropSource source = interop.importImage(new GLTexture(name, 6, 3, true), InteropUsage.IMPORT);
        assertEquals(List.of(6, 3), List.of(source.width(), source.height()));
        draw(target("t", SceneTextureFormat.RGBA8), ScenePipelineKey.SCENE_BLUR_COPY, source);
        assertEquals(name, ((GlTexture) RenderPass.last.textures.get("Sampler0").texture()).glId());
        // Closing the source deletes the GL name.
        source.close();
        assertFalse(GL11.glIsTexture(name));

        // Name 0 and the just-deleted name cannot be imported: the call returns null and still
        // releases the Arc3D image it was given.
        for (int gone : new int[] {0, name}) {
            GLTexture stale = new GLTexture(gone, 6, 3, false);
            assertNull(interop.importImage(stale, InteropUsage.IMPORT));
            assertTrue(stale.isReleased());
        }
    }

    @Test
    void exportedTargetsStandOnTheSameGlName() {
        SceneGpuTextureImpl texture = target("t", SceneTextureFormat.RGBA8);
        // The export is an Arc3D image over the same GL name and the same 8x4 size as the target.
        InteropTarget exported = SceneInterop.backend().exportTexture(texture, InteropUsage.EXPORT);
        GLTexture arc = (GLTexture) ((GraniteImage) exported.arcImage()).view().proxy().image();
        assertEquals(List.of(bindGl(texture.gpuTexture()), 8, 4), List.of(arc.getHandle(), arc.getWidth(), arc.getHeight()));
        // Closing the export leaves the GL texture alive.
        exported.close();
        assertTrue(GL11.glIsTexture(arc.getHandle()));
        // A texture made by SceneTextureAdapters.wrap, even over the same view, is not exported:
        // the call returns null.
        assertNull(SceneInterop.backend().exportTexture(SceneTextureAdapters.wrap(texture.view()), InteropUsage.EXPORT));
    }

    @Test
    void gameGraphicsStateIsRestoredAndArc3dIsReset() {
        // Sets state the game does not expect: depth and scissor tests on, and unit 2 active with
        // a texture bound.
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL30.glActiveTexture(GL30.GL_TEXTURE2);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, GL11.glGenTextures());
        SceneInteropBackend interop = SceneInterop.backend();
        // Afterwards blending is on with source alpha over one-minus-source-alpha, depth and
        // scissor are off, and unit 0 is active with no 2D texture bound.
        interop.prepareGameGraphics();
        assertTrue(GL11.glIsEnabled(GL11.GL_BLEND));
        assertFalse(GL11.glIsEnabled(GL11.GL_DEPTH_TEST) || GL11.glIsEnabled(GL11.GL_SCISSOR_TEST));
        assertEquals(List.of(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL30.GL_TEXTURE0, 0), List.of(
                GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                GL11.glGetInteger(GL30.GL_ACTIVE_TEXTURE), GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)));

        // Marks Arc3D's cached state dirty with the value asserted below.
        interop.restoreArc3d();
        assertEquals(0x1FF, Core.requireImmediateContext().dirtyState);
        GLDevice device = (GLDevice) Core.requireImmediateContext().getDevice();
        int flushes = device.flushes;
        // One call reaches the Arc3D device's flush exactly once.
        interop.flushArc3d(Core.requireImmediateContext());
        assertEquals(flushes + 1, device.flushes);
    }

    @Test
    void trilinearSetsTheMaxLevelOncePerTexture() {
        AbstractTexture cover = new AbstractTexture(RenderSystem.getDevice().createTexture("c", GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, 300, 200, 1, 1));
        // A 300x200 cover gets max level 8; halving the larger side, 300, reaches 1 after eight
        // steps.
        GlTextureMips.enableTrilinear(cover);
        bindGl(cover.getTexture());
        assertEquals(8, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL));
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        // A second call on the same texture does not set the level again, so the manual 0 stays.
        GlTextureMips.enableTrilinear(cover);
        bindGl(cover.getTexture());
        assertEquals(0, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL));
    }
}
