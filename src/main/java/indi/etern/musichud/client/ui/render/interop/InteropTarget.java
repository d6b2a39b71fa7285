package indi.etern.musichud.client.ui.render.interop;

import icyllis.arc3d.sketch.Image;

/// A scene texture as an Arc3D image; closing it drops the image, not the texture.
public interface InteropTarget extends AutoCloseable {
    Image arcImage();

    int width();

    int height();

    @Override
    void close();
}
