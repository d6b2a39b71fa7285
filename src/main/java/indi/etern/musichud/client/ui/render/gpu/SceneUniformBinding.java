/*
 * Names the shader uniform block that a scene uniform fills for one pass.
 */
package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.SceneUniform;

public record SceneUniformBinding(String name, SceneUniform uniform) {
}
