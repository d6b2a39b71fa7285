package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

/// The scene renderer's GPU side. Every call but release, runDeferredBackdrop and endFrame needs an
/// open context, and all run on the render thread.
public interface SceneGpuContext extends AutoCloseable {
    SceneGpuTexture createRenderTarget(String label, int width, int height, SceneTextureFormat format);

    SceneGpuTexture createNativeRenderTarget(String label, int width, int height, SceneTextureFormat format);

    ScenePipeline pipeline(ScenePipelineKey key, SceneTextureFormat targetFormat);

    SceneMesh createMesh(String label, int vertexBytes, short[] indices);

    void updateMesh(SceneMesh mesh, ByteBuffer vertices);

    void draw(SceneDraw draw);

    void drawIndexed(SceneIndexedDraw draw);

    void clear(SceneGpuTexture target, int argb);

    void release(SceneGpuTexture texture);

    void release(SceneMesh mesh);

    /** True where a pass's output is stored upside down relative to OpenGL. */
    boolean passOutputMirrored();

    @Nullable MainColorSource mainColorSource();

    @Override
    void close();

    /** Queues work for the next runDeferredBackdrop(). */
    void deferBackdrop(@Nullable Runnable work);

    void runDeferredBackdrop();

    void endFrame();

    PrecompileResult precompilePipelines();

    /// The game's main colour target as a sampled source.
    record MainColorSource(SceneGpuTexture texture, int width, int height, int guiScale, boolean mirrored) {
    }

    enum PrecompileResult {
        NOT_READY,
        DONE,
        FAILED
    }
}
