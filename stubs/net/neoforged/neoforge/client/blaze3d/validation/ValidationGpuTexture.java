// Stand-in for NeoForge's validation layer texture: wraps the device's real texture.
package net.neoforged.neoforge.client.blaze3d.validation;

import com.mojang.blaze3d.textures.GpuTexture;

public final class ValidationGpuTexture extends GpuTexture {
    private final GpuTexture real;

    public ValidationGpuTexture(GpuTexture real) {
        super(real.getWidth(0), real.getHeight(0));
        this.real = real;
    }

    public GpuTexture getRealTexture() { return real; }

    @Override
    public void close() {
        closed = true;
        real.close();
    }
}
