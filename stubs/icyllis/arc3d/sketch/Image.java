// Stand-in for Arc3D's sketch Image, what Modern UI draws.
package icyllis.arc3d.sketch;

public abstract class Image {
    public abstract void unref();
}
