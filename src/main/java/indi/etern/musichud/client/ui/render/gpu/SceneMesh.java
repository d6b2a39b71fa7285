package indi.etern.musichud.client.ui.render.gpu;

/// A handle to a mesh made by a scene GPU context.
public interface SceneMesh {
}
