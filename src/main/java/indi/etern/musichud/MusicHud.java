package indi.etern.musichud;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuContext;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuContextImpl;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/// The mod's entry: owns the one scene GPU context and drives it from the game's frames.
@Mod("music_hud")
public final class MusicHud {
    private static @Nullable SceneGpuContextImpl sceneContext;
    private static SceneGpuContext.PrecompileResult precompileResult = SceneGpuContext.PrecompileResult.NOT_READY;

    public MusicHud() {
        NeoForge.EVENT_BUS.addListener(RenderFrameEvent.Post.class, MusicHud::onFrameEnd);
        NeoForge.EVENT_BUS.addListener(GameShuttingDownEvent.class, MusicHud::onShutdown);
    }

    public static Logger getLogger(Class<?> owner) {
        return LogManager.getLogger(owner);
    }

    /** The scene GPU context, or null before the first frame and after shutdown. */
    public static @Nullable SceneGpuContext sceneContext() {
        return sceneContext;
    }

    public static SceneGpuContext.PrecompileResult precompileResult() {
        return precompileResult;
    }

    private static void onFrameEnd(RenderFrameEvent.Post event) {
        if (sceneContext == null) {
            sceneContext = new SceneGpuContextImpl();
            precompileResult = SceneGpuContext.PrecompileResult.NOT_READY;
        }
        // Retried each frame until the shader sources are loaded; a failure is not retried.
        if (precompileResult == SceneGpuContext.PrecompileResult.NOT_READY) {
            precompileResult = sceneContext.precompilePipelines();
            if (precompileResult == SceneGpuContext.PrecompileResult.FAILED) {
                getLogger(MusicHud.class).warn("Some scene pipelines failed to precompile");
            }
        }
        sceneContext.runDeferredBackdrop();
        sceneContext.endFrame();
    }

    private static void onShutdown(GameShuttingDownEvent event) {
        if (sceneContext != null) {
            sceneContext.close();
            sceneContext = null;
        }
    }
}
