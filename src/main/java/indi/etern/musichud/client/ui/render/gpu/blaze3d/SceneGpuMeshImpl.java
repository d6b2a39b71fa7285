/*
 * A scene mesh on Blaze3D: the constructor makes a vertex buffer of fixed size and an index buffer
 * filled once from the given shorts, update() overwrites the vertex bytes from the start, and the
 * draw code reads both buffers and the index count. close() frees both buffers.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import indi.etern.musichud.client.ui.render.gpu.SceneMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/// A vertex buffer rewritten by updates and a fixed index buffer of shorts.
final class SceneGpuMeshImpl implements SceneMesh {
    private final GpuBuffer vertices;
    private final GpuBuffer indices;
    private final int indexCount;

    SceneGpuMeshImpl(String label, int vertexBytes, short[] indices) {
        GpuDevice device = RenderSystem.getDevice();
        // Sized once to vertexBytes; USAGE_COPY_DST is what lets update() write into it later.
        this.vertices = device.createBuffer(() -> label + " vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, vertexBytes);
        // Two bytes per index in the platform's byte order, so six indices make a 12-byte buffer.
        ByteBuffer indexBytes = ByteBuffer.allocate(indices.length * Short.BYTES).order(ByteOrder.nativeOrder());
        indexBytes.asShortBuffer().put(indices);
        this.indices = device.createBuffer(() -> label + " indices", GpuBuffer.USAGE_INDEX, indexBytes);
        this.indexCount = indices.length;
    }

    /**
     * Writes data.remaining() bytes at offset 0; a shorter update, such as 4 bytes into a 16-byte
     * buffer, leaves the remaining bytes as they were.
     */
    void update(ByteBuffer data) {
        RenderSystem.getDevice().createCommandEncoder()
                .writeToBuffer(new GpuBufferSlice(vertices, 0, data.remaining()), data);
    }

    GpuBuffer vertices() {
        return vertices;
    }

    GpuBuffer indices() {
        return indices;
    }

    int indexCount() {
        return indexCount;
    }

    void close() {
        vertices.close();
        indices.close();
    }
}
