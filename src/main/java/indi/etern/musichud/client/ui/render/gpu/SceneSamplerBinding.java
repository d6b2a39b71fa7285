/*
 * Binds a texture to the named shader sampler with the chosen filtering.
 */
package indi.etern.musichud.client.ui.render.gpu;

public record SceneSamplerBinding(String name, SceneGpuTexture texture, SceneSampling sampling) {
}
