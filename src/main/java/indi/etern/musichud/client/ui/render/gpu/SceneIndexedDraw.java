/*
 * Pairs a pass with the mesh whose index buffer drives the draw.
 */
package indi.etern.musichud.client.ui.render.gpu;

public record SceneIndexedDraw(SceneDraw draw, SceneMesh mesh) {
}
