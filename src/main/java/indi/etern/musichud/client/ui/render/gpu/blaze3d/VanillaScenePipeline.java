/*
 * A scene pipeline that carries a Blaze3D render pipeline under a name.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;

record VanillaScenePipeline(String name, RenderPipeline renderPipeline) implements ScenePipeline {
}
