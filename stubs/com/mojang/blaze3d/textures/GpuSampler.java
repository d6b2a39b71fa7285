// Stand-in for Blaze3D's GpuSampler: clamps to the edge, one level, linear or nearest.
package com.mojang.blaze3d.textures;

public record GpuSampler(boolean linear) {
}
