// Stand-in for Arc3D's ImageProxy over an existing image.
package icyllis.arc3d.engine;

public record ImageProxy(Image image) {
    public static ImageProxy wrap(Image image) { return new ImageProxy(image); }
}
