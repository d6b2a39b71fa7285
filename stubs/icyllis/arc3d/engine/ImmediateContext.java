// Stand-in for Arc3D's immediate context: a reset marks the given state bits as changed behind its back.
package icyllis.arc3d.engine;

public final class ImmediateContext {
    private final Device device;
    public int dirtyState;

    public ImmediateContext(Device device) { this.device = device; }

    public Device getDevice() { return device; }

    public void resetContext(int state) { dirtyState |= state; }
}
