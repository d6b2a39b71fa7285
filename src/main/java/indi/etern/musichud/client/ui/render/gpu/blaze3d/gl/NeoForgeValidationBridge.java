package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;

import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;

/// Passes textures made outside the device through NeoForge's validation layer, and back.
public final class NeoForgeValidationBridge {
    private NeoForgeValidationBridge() {
    }

    /** The validating device refuses bare textures, so they get its wrapper. */
    public static GpuTexture wrap(GpuDevice device, GpuTexture texture) {
        return device instanceof ValidationGpuDevice ? new ValidationGpuTexture(texture) : texture;
    }

    public static GpuTexture unwrap(GpuTexture texture) {
        return texture instanceof ValidationGpuTexture validated ? validated.getRealTexture() : texture;
    }
}
