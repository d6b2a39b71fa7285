// Stand-in for Minecraft's GlStateManager: each call goes straight to GL.
package com.mojang.blaze3d.opengl;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/**
 * Unlike the game's, this keeps no cache of bound textures or enabled state, so no call is
 * skipped, and it never checks for the render thread.
 */
public final class GlStateManager {
    private GlStateManager() {
    }

    public static int _genTexture() { return GL11.glGenTextures(); }

    public static void _bindTexture(int id) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, id); }

    public static void _deleteTexture(int id) { GL11.glDeleteTextures(id); }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, ByteBuffer pixels) {
        GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    public static void _texParameter(int target, int name, int value) { GL11.glTexParameteri(target, name, value); }

    public static int _getTexLevelParameter(int target, int level, int name) {
        return GL11.glGetTexLevelParameteri(target, level, name);
    }

    public static void _disableScissorTest() { GL11.glDisable(GL11.GL_SCISSOR_TEST); }

    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public static void _enableBlend() { GL11.glEnable(GL11.GL_BLEND); }

    public static void _disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }

    public static void _depthFunc(int function) { GL11.glDepthFunc(function); }

    public static void _depthMask(boolean write) { GL11.glDepthMask(write); }

    public static void _activeTexture(int unit) { GL13.glActiveTexture(unit); }

    public static void _disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
}
