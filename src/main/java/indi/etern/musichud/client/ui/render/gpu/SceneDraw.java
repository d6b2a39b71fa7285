package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;

import java.util.List;

/// One pass into a target.
public record SceneDraw(SceneGpuTexture target, ScenePipeline pipeline, List<SceneSamplerBinding> samplers,
                        List<SceneUniformBinding> uniforms) {
}
