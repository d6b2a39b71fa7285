// Stand-in for the game's per-frame uniform storage: each write takes the next block of one buffer,
// and endFrame() starts over from the first.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class DynamicUniformStorage<T extends DynamicUniformStorage.DynamicUniform> implements AutoCloseable {
    private final int blockSize;
    private final GpuBuffer buffer;
    private int next;

    public DynamicUniformStorage(String label, int blockSize, int capacity) {
        this.blockSize = blockSize;
        this.buffer = RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_UNIFORM, (long) blockSize * capacity);
    }

    public GpuBufferSlice writeUniform(T value) {
        // There is no growth past capacity and no offset alignment here, whereas the game's
        // storage aligns blocks to the device and grows when full.
        GpuBufferSlice slice = new GpuBufferSlice(buffer, next++ * blockSize, blockSize);
        value.write(buffer.data.slice(slice.offset(), blockSize).order(ByteOrder.nativeOrder()));
        return slice;
    }

    public void endFrame() { next = 0; }

    @Override
    public void close() { buffer.close(); }

    public interface DynamicUniform {
        void write(ByteBuffer buffer);
    }
}
