// Stand-in for Arc3D's GraniteImage: an image over a proxy view; its unref releases the proxied image.
package icyllis.arc3d.granite;

import icyllis.arc3d.engine.ImageProxyView;
import icyllis.arc3d.sketch.Image;

public final class GraniteImage extends Image {
    private final ImageProxyView view;

    public GraniteImage(RecordingContext context, ImageProxyView view, int colorType, int alphaType, String colorSpace) {
        this.view = view;
    }

    public ImageProxyView view() { return view; }

    @Override
    public void unref() { view.proxy().image().unref(); }
}
