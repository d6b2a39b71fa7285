// Stand-in for Modern UI's Core: the UI's Arc3D contexts, on one GL device.
package icyllis.modernui.core;

import icyllis.arc3d.engine.ImmediateContext;
import icyllis.arc3d.granite.RecordingContext;
import icyllis.arc3d.opengl.GLDevice;

public final class Core {
    private static final GLDevice DEVICE = new GLDevice();
    private static final ImmediateContext IMMEDIATE = new ImmediateContext(DEVICE);
    private static final RecordingContext RECORDING = new RecordingContext(DEVICE);

    private Core() {
    }

    public static RecordingContext requireUiRecordingContext() { return RECORDING; }

    public static ImmediateContext requireImmediateContext() { return IMMEDIATE; }
}
