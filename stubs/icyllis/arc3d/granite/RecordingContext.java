// Stand-in for Arc3D's recording context that Modern UI draws with.
package icyllis.arc3d.granite;

import icyllis.arc3d.opengl.GLDevice;

public final class RecordingContext {
    private final GLDevice device;

    public RecordingContext(GLDevice device) { this.device = device; }

    public GLDevice getDevice() { return device; }
}
