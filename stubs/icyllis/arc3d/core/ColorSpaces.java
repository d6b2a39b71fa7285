// Stand-in for Arc3D's colour spaces: only the one the mod names.
package icyllis.arc3d.core;

public final class ColorSpaces {
    public static final String SRGB = "sRGB";

    private ColorSpaces() {
    }
}
