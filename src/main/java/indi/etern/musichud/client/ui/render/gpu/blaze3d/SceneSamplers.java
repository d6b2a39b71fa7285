/*
 * Hands out two shared sampler objects, each made from the current device on its first request and
 * kept afterwards, so every pass asking for the same filtering binds the very same instance.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuSampler;

/// The two clamp-to-edge samplers scene passes use, made once from the device.
final class SceneSamplers {
    private static GpuSampler nearest;
    private static GpuSampler linear;

    private SceneSamplers() {
    }

    static GpuSampler nearestClamp() {
        if (nearest == null) {
            nearest = RenderSystem.getDevice().createSampler(false);
        }
        return nearest;
    }

    static GpuSampler linearClampSingleLevel() {
        if (linear == null) {
            linear = RenderSystem.getDevice().createSampler(true);
        }
        return linear;
    }
}
