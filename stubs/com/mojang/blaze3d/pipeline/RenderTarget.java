// Stand-in for Minecraft's RenderTarget: one colour texture of the target's size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/**
 * Keeps a fixed size, unlike Minecraft's RenderTarget, whose width and height change when it is
 * resized.
 */
public class RenderTarget {
    public final int width;
    public final int height;
    private final GpuTextureView colorTextureView;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        GpuDevice device = RenderSystem.getDevice();
        colorTextureView = device.createTextureView(device.createTexture("Main", GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, width, height, 1, 1));
    }

    public GpuTextureView getColorTextureView() { return colorTextureView; }
}
