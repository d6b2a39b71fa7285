package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import indi.etern.musichud.MusicHud;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.texture.AbstractTexture;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/// Generates the GL mip chains that trilinear sampling requires.
///
/// Without a mip chain an OpenGL texture sampled with a mipmap filter is not *complete*.
public final class GlTextureMips {
    private static final Logger LOGGER = MusicHud.getLogger(GlTextureMips.class);

    /// Textures that already have a mip chain, and textures where generating one failed.
    private static final Set<GpuTexture> PREPARED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Weak keys let entries go away with their texture. Both sets hold the outer texture, not the
     * unwrapped backing, and failures are never retried.
     */
    private static final Set<GpuTexture> FAILED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private GlTextureMips() {
    }

    /// Generates a mip chain once per texture and sets its max level to the chain's last level.
    public static void enableTrilinear(@Nullable AbstractTexture abstractTexture) {
        // Only OpenGL devices need this; other backends and null textures are skipped.
        if (!Blaze3dBackends.isOpenGl(RenderSystem.getDevice())) return;
        GpuTexture gpuTexture = abstractTexture == null ? null : abstractTexture.getTexture();
        GpuTexture backing = gpuTexture == null ? null : NeoForgeValidationBridge.unwrap(gpuTexture);
        if (!(backing instanceof GlTexture texture) || texture.isClosed()) return;
        if (PREPARED.contains(gpuTexture) || FAILED.contains(gpuTexture)) return;

        int glId = texture.glId();
        // The caller's 2D binding is restored in finally on every path, including the early
        // return.
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GlStateManager._bindTexture(glId);
            // Stale errors would otherwise make a successful generation look failed.
            clearGlErrors();
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            if (GL11.glGetError() != GL11.GL_NO_ERROR) {
                FAILED.add(gpuTexture);
                LOGGER.debug("No mip chain for texture {} ({}x{})", glId, texture.getWidth(0), texture.getHeight(0));
                return;
            }
            // Levels = floor(log2(largest side)) + 1; for 300x200 that is 9 (levels 0 to 8), and
            // for 1x1 it is 1. max(1, …) keeps a zero size at one level.
            int levels = 32 - Integer.numberOfLeadingZeros(Math.max(1, Math.max(texture.getWidth(0), texture.getHeight(0))));
            // Caps sampling at the last generated level so the texture stays complete.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, Math.max(0, levels - 1));
            PREPARED.add(gpuTexture);
            LOGGER.debug("Trilinear sampling enabled for texture {} ({}x{})", glId, texture.getWidth(0), texture.getHeight(0));
        } catch (RuntimeException failure) {
            FAILED.add(gpuTexture);
            LOGGER.debug("While generating a mip chain for texture " + glId, failure);
        } finally {
            GlStateManager._bindTexture(previous);
        }
    }

    static void clearGlErrors() {
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
            // discard stale errors so a failure below is attributable to the caller's GL work
        }
    }
}
