// Stand-in for Blaze3D's GpuTexture.
package com.mojang.blaze3d.textures;

/**
 * Keeps only the size here, while the game's texture also reports its usage, label, format, layer
 * count and mip count.
 */
public abstract class GpuTexture implements AutoCloseable {
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;
    private final int width;
    private final int height;
    protected boolean closed;

    protected GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mip) { return Math.max(1, width >> mip); }

    public int getHeight(int mip) { return Math.max(1, height >> mip); }

    public boolean isClosed() { return closed; }

    @Override
    public abstract void close();
}
