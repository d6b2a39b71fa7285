// Stand-in for Arc3D's device: the backend that a context's work goes to.
package icyllis.arc3d.engine;

public abstract class Device {
}
