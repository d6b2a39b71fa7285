// Stand-in for Minecraft's GlTexture: a GpuTexture over a GL texture name, deleted on close.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

public class GlTexture extends GpuTexture {
    private final int id;

    protected GlTexture(int usage, String label, TextureFormat format, int width, int height, int layers, int mips, int id) {
        super(width, height);
        this.id = id;
    }

    public int glId() { return id; }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            GlStateManager._deleteTexture(id);
        }
    }
}
