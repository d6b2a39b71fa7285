/*
 * Runs the mod through a full lifecycle and prints what each step returns: frames before and after
 * resources show precompilation waiting, then targets, a refused empty target, a clear, a blur
 * pass, an indexed warp pass, the main colour source, an image imported and a target exported
 * through interop, trilinear mips on a cover, and shutdown. Each step depends on the ones before
 * it, since the context exists only after the first frame and interop only while that context is
 * open.
 */
package indi.etern.musichud;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import icyllis.arc3d.opengl.GLTexture;

import indi.etern.musichud.client.ui.render.RenderStats;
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
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlTextureMips;
import indi.etern.musichud.client.ui.render.interop.InteropSource;
import indi.etern.musichud.client.ui.render.interop.InteropTarget;
import indi.etern.musichud.client.ui.render.interop.InteropUsage;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/// The README's start: plays the host (boot, frames, resources, shutdown) and the absent scene code
/// (targets, pipelines, draws, a clear, the main colour source, interop, trilinear), printing each answer.
public final class Example {
    public static void main(String[] args) {
        Minecraft minecraft = Minecraft.boot();
        // The constructor only registers the frame and shutdown listeners; nothing is created
        // until a frame is posted.
        new MusicHud();
        // The first frame creates the context, but precompilation stays NOT_READY because
        // resources are not loaded yet.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        System.out.println("frame before resources: precompile " + MusicHud.precompileResult());
        minecraft.loadResources();
        // The same context; this time precompilation can run and report its result.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        System.out.println("frame after resources: precompile " + MusicHud.precompileResult());

        // Non-null only because a frame has been posted and shutdown has not.
        SceneGpuContext context = MusicHud.sceneContext();
        SceneGpuTexture blur = context.createRenderTarget("MusicHud cover blur", 256, 256, SceneTextureFormat.RGBA16F);
        SceneGpuTexture panel = context.createNativeRenderTarget("MusicHud scene panel", 128, 64, SceneTextureFormat.RGBA8);
        System.out.println("targets: blur " + blur.width() + "x" + blur.height() + ", native panel " + panel.width() + "x" + panel.height());
        try {
            // A zero width is refused with IllegalArgumentException.
            context.createRenderTarget("MusicHud empty", 0, 64, SceneTextureFormat.RGBA8);
        } catch (IllegalArgumentException expected) {
            System.out.println("empty target refused: " + expected.getMessage());
        }
        // The colour is ARGB, so the panel reads back as RGBA bytes 33 66 CC FF.
        context.clear(panel, 0xFF3366CC);

        // A 16-byte uniform block of which write() fills only the first float.
        SceneUniform strength = new SceneUniform() {
            @Override
            public int getUBOSize() {
                return 16;
            }

            @Override
            public void write(ByteBuffer buffer) {
                buffer.putFloat(0.75f);
            }
        };
        ScenePipeline gaussian = context.pipeline(ScenePipelineKey.SCENE_BLUR_GAUSSIAN, SceneTextureFormat.RGBA16F);
        // Blurs the panel into the blur target; a pass may not sample its own target, so source
        // and target must differ.
        context.draw(new SceneDraw(blur, gaussian, List.of(new SceneSamplerBinding("Sampler0", panel, SceneSampling.LINEAR)),
                List.of(new SceneUniformBinding("MHBlur", strength))));
        // 80 vertex bytes and six indices forming two triangles, 0-1-2 and 2-3-0, over four
        // vertices.
        SceneMesh mesh = context.createMesh("MusicHud warp", 80, new short[] {0, 1, 2, 2, 3, 0});
        // Fills all 80 vertex bytes with zeros.
        context.updateMesh(mesh, ByteBuffer.allocate(80));
        ScenePipeline warp = context.pipeline(ScenePipelineKey.SCENE_COVER_WARP_PROCEDURAL, SceneTextureFormat.RGBA8);
        // Panel and blur swap roles here: the warp draws into the panel while sampling the blur.
        context.drawIndexed(new SceneIndexedDraw(new SceneDraw(panel, warp,
                List.of(new SceneSamplerBinding("Sampler0", blur, SceneSampling.NEAREST)),
                List.of(new SceneUniformBinding("MHWarp", strength))), mesh));
        System.out.println("drew " + gaussian.name() + " and " + warp.name() + " (6 indices)");
        System.out.println("main colour source: " + context.mainColorSource());

        // A raw 32x32 GL texture with unset contents, made outside Blaze3D for import.
        int name = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, name);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 32, 32, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        // The import takes over the texture; closing it below gives the GL name back.
        InteropSource imported = SceneInterop.backend().importImage(new GLTexture(name, 32, 32, true), InteropUsage.IMPORT);
        InteropTarget exported = SceneInterop.backend().exportTexture(panel, InteropUsage.EXPORT);
        System.out.println("imported GL texture " + name + " as " + imported.width() + "x" + imported.height()
                + ", exported the panel as " + exported.arcImage().getClass().getSimpleName());
        // Closing the export drops only the Arc3D image; the panel texture stays alive.
        exported.close();
        imported.close();

        GlTexture cover = (GlTexture) RenderSystem.getDevice().createTexture("cover", GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, 300, 200, 1, 1);
        // Turns on trilinear sampling for the cover; its effect is printed below as the max mip
        // level.
        GlTextureMips.enableTrilinear(new AbstractTexture(cover));
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, cover.glId());
        System.out.println("trilinear on a 300x200 cover: max level " + GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL));

        // Closes the context, so both lookups below print null.
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
        System.out.println("after shutdown: context " + MusicHud.sceneContext() + ", interop " + SceneInterop.backend());
        // Prints the counters accumulated over the whole run.
        System.out.println(RenderStats.summary());
    }
}
