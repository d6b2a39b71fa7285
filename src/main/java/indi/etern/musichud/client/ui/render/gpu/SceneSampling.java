/*
 * Filtering for a sampler binding; each maps to one shared clamped sampler.
 */
package indi.etern.musichud.client.ui.render.gpu;

public enum SceneSampling {
    NEAREST,
    LINEAR
}
