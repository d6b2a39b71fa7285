package indi.etern.musichud.client.ui.render.pipeline;

import java.nio.ByteBuffer;

/// A uniform block that the scene code fills; its size is that of the shader's block.
public interface SceneUniform {
    int getUBOSize();

    void write(ByteBuffer buffer);
}
