// Stand-in for the game's AbstractTexture: a texture the game owns.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;

public class AbstractTexture {
    private final GpuTexture texture;

    public AbstractTexture(GpuTexture texture) { this.texture = texture; }

    public GpuTexture getTexture() { return texture; }
}
