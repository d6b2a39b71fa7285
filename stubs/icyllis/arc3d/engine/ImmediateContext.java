// Stand-in for Arc3D's immediate context: a reset marks the given state bits as changed behind its back.
package icyllis.arc3d.engine;

import icyllis.arc3d.opengl.GLDevice;

public final class ImmediateContext {
    private final GLDevice device;
    public int dirtyState;

    public ImmediateContext(GLDevice device) { this.device = device; }

    public GLDevice getDevice() { return device; }

    public void resetContext(int state) { dirtyState |= state; }
}
