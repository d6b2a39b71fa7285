package indi.etern.musichud.client.ui.render.interop;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;

/// An imported image as a scene texture; closing it gives the image back.
public interface InteropSource extends SceneGpuTexture, AutoCloseable {
    @Override
    void close();
}
