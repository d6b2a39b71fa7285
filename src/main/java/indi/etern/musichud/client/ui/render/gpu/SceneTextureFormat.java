/*
 * Scene target formats with their size per pixel, so an 8x4 RGBA16F target counts 256 bytes.
 */
package indi.etern.musichud.client.ui.render.gpu;

public enum SceneTextureFormat {
    RGBA8(4),
    RGBA16F(8);

    private final int bytesPerPixel;

    SceneTextureFormat(int bytesPerPixel) {
        this.bytesPerPixel = bytesPerPixel;
    }

    public int bytesPerPixel() {
        return bytesPerPixel;
    }
}
