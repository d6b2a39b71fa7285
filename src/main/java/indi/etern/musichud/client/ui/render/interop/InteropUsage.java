package indi.etern.musichud.client.ui.render.interop;

/// The direction an image crosses in.
public enum InteropUsage {
    /** An Arc3D image sampled by scene passes. */
    IMPORT,
    /** A scene texture drawn by Arc3D. */
    EXPORT
}
