package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;

/// A scene texture that a Blaze3D pass can sample through its view.
public interface BlazeTextureViewRef extends SceneGpuTexture {
    GpuTextureView view();

    @Override
    default int width() {
        return view().texture().getWidth(0);
    }

    @Override
    default int height() {
        return view().texture().getHeight(0);
    }
}
