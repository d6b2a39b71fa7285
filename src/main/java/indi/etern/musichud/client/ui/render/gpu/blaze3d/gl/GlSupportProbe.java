/*
 * Probes an OpenGL driver for half-float render targets by building a throwaway 1x1 RGBA16F
 * texture and framebuffer, checking them, then restoring the previous bindings and deleting both
 * objects. Other backends answer false without any GL call.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.systems.GpuDevice;

import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/// Asks the driver what scene targets it can render into.
public final class GlSupportProbe {
    private GlSupportProbe() {
    }

    /** A 1x1 RGBA16F colour attachment must make a complete framebuffer without a GL error. */
    public static boolean supportsHalfFloatColorBuffer(GpuDevice device) {
        if (!Blaze3dBackends.isOpenGl(device)) {
            return false;
        }
        // Saved so the probe leaves the game's texture and framebuffer bindings as it found them.
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int previousFramebuffer = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        // Earlier errors would otherwise make the glGetError check below report a failure this
        // probe did not cause.
        GlTextureMips.clearGlErrors();
        int texture = GL11.glGenTextures();
        int framebuffer = GL30.glGenFramebuffers();
        try {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            // Null data only allocates storage; no pixels are uploaded.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, 1, 1, 0, GL11.GL_RGBA, GL30.GL_HALF_FLOAT,
                    (ByteBuffer) null);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
            // Both must hold: a complete framebuffer is not enough if the allocation raised an
            // error.
            return GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_COMPLETE
                    && GL11.glGetError() == GL11.GL_NO_ERROR;
        } finally {
            // Runs on return and on exception alike; bindings are restored before the probe
            // objects are deleted.
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, previousFramebuffer);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previousTexture);
            GL30.glDeleteFramebuffers(framebuffer);
            GL11.glDeleteTextures(texture);
        }
    }
}
