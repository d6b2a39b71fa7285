// Stand-in for Blaze3D's GpuBuffer: its bytes live in memory.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(int size) { data = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()); }

    public boolean isClosed() { return closed; }

    /**
     * Closing only sets the flag here, while the game's GL buffer also deletes its GL object.
     */
    @Override
    public void close() { closed = true; }
}
