package indi.etern.musichud.client.ui.render.gpu;

/// A texture that scene passes render into or sample.
public interface SceneGpuTexture {
    int width();

    int height();
}
