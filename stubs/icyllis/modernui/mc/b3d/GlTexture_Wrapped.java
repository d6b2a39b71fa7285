// Stand-in for Modern UI's Blaze3D texture over an Arc3D GL texture: closing it unrefs the Arc3D
// texture instead of deleting the name.
package icyllis.modernui.mc.b3d;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import icyllis.arc3d.opengl.GLTexture;

public final class GlTexture_Wrapped extends GlTexture {
    private final GLTexture texture;

    public GlTexture_Wrapped(GLTexture texture) {
        super(USAGE_RENDER_ATTACHMENT | USAGE_TEXTURE_BINDING, "Arc3D texture", TextureFormat.RGBA8, texture.getWidth(), texture.getHeight(), 1, 1, texture.getHandle());
        this.texture = texture;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            texture.unref();
        }
    }
}
