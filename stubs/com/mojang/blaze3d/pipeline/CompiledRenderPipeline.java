// Stand-in for Blaze3D's CompiledRenderPipeline.
package com.mojang.blaze3d.pipeline;

public interface CompiledRenderPipeline {
    boolean isValid();
}
