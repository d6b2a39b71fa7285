// Stand-in for Arc3D's GLTexture: a GL texture name, deleted at the last unref when the texture owns it.
package icyllis.arc3d.opengl;

import icyllis.arc3d.engine.Image;

import org.lwjgl.opengl.GL11;

public final class GLTexture extends Image {
    private final int handle;
    private final int width;
    private final int height;
    private final boolean owned;

    public GLTexture(int handle, int width, int height, boolean owned) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.owned = owned;
    }

    /** Wraps a name owned elsewhere. */
    public static GLTexture wrap(GLDevice device, GLBackendImage image) {
        return new GLTexture(image.handle(), image.desc().width(), image.desc().height(), false);
    }

    public int getHandle() { return handle; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    @Override
    protected void deallocate() {
        if (owned) {
            GL11.glDeleteTextures(handle);
        }
    }
}
