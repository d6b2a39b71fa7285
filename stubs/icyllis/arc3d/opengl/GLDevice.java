// Stand-in for Arc3D's GL device: flushing its render calls flushes GL.
package icyllis.arc3d.opengl;

import icyllis.arc3d.engine.Device;

import org.lwjgl.opengl.GL11;

public final class GLDevice extends Device {
    public int flushes;

    public void flushRenderCalls() {
        GL11.glFlush();
        flushes++;
    }
}
