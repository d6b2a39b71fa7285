/*
 * Checks the lifecycle the mod's listeners drive: the first frame makes a context that waits for
 * resources, a later frame keeps that same context and finishes precompiling, and shutdown drops
 * both the context and the interop backend while the old reference refuses further work.
 */
package indi.etern.musichud;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuContext;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MusicHudTest {
    @Test
    void framesDriveTheContextAndShutdownClosesIt() {
        Minecraft minecraft = Minecraft.boot();
        new MusicHud();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        SceneGpuContext context = MusicHud.sceneContext();
        assertNotNull(context);
        // Resources are not loaded yet, so the shader sources are missing.
        assertEquals(SceneGpuContext.PrecompileResult.NOT_READY, MusicHud.precompileResult());
        minecraft.loadResources();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        assertSame(context, MusicHud.sceneContext());
        assertEquals(SceneGpuContext.PrecompileResult.DONE, MusicHud.precompileResult());
        assertNotNull(SceneInterop.backend());

        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
        assertNull(MusicHud.sceneContext());
        assertNull(SceneInterop.backend());
        // The held reference outlives shutdown, but the closed context throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> context.createRenderTarget("MusicHud late", 4, 4, SceneTextureFormat.RGBA8));
    }
}
