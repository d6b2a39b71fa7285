// Stand-in for Arc3D's ImageProxyView.
package icyllis.arc3d.engine;

public record ImageProxyView(ImageProxy proxy) {
}
