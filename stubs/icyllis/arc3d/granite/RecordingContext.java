// Stand-in for Arc3D's recording context that Modern UI draws with.
package icyllis.arc3d.granite;

import icyllis.arc3d.engine.Device;

public final class RecordingContext {
    private final Device device;

    public RecordingContext(Device device) { this.device = device; }

    public Device getDevice() { return device; }
}
