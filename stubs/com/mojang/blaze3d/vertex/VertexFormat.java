// Stand-in for Blaze3D's VertexFormat: nothing is rasterised, so a format holds no elements.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    public enum Mode { TRIANGLES }

    public enum IndexType { SHORT }
}
