/*
 * Allocates a 2D GL texture with RGBA16F or RGBA8 storage and no initial data, checks that the
 * driver kept that internal format, and wraps the GL name as a single-level GlTexture. The
 * caller's 2D texture binding is restored afterwards, and the GL name is deleted on any failure.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/// Scene-private OpenGL texture with a single mip level.
///
/// Storage is RGBA16F or RGBA8 as requested, and creation fails if the driver
/// does not keep the requested internal format.
final class SceneNativeTexture extends GlTexture {
    private SceneNativeTexture(int usage, String label, int width, int height, int id) {
        // The superclass is always told RGBA8, even when the storage is RGBA16F.
        super(usage, label, TextureFormat.RGBA8, width, height, 1, 1, id);
    }

    static SceneNativeTexture create(int usage, String label, int width, int height, boolean halfFloat) {
        int id = GlStateManager._genTexture();
        // Saved so the finally block can put back the caller's binding whether creation succeeds
        // or throws.
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GlStateManager._bindTexture(id);
            int internalFormat = halfFloat ? GL30.GL_RGBA16F : GL11.GL_RGBA8;
            int type = halfFloat ? GL30.GL_HALF_FLOAT : GL11.GL_UNSIGNED_BYTE;
            // A null data pointer allocates level 0 without filling it.
            GlStateManager._texImage2D(
                    GL11.GL_TEXTURE_2D,
                    0,
                    internalFormat,
                    width,
                    height,
                    0,
                    GL11.GL_RGBA,
                    type,
                    null);
            // With the max level at 0, the single base level is enough for the texture to be
            // complete.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
            // The driver may store a different internal format than the one asked for. Any
            // mismatch with the request throws here, before the texture is wrapped.
            int allocated = GlStateManager._getTexLevelParameter(
                    GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            if (allocated != internalFormat) {
                throw new IllegalStateException("Scene texture storage did not retain requested precision");
            }
            return new SceneNativeTexture(usage, label, width, height, id);
        } catch (RuntimeException | Error failure) {
            // Covers the format mismatch as well as GL or wrapping failures, so no texture name is
            // left allocated.
            GlStateManager._deleteTexture(id);
            throw failure;
        } finally {
            GlStateManager._bindTexture(previous);
        }
    }
}
