// Stand-in for Blaze3D's GpuBuffer: its bytes live in memory.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int size) { data = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()); }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
