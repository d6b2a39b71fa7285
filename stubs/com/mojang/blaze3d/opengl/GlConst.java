// Stand-in for Minecraft's GlConst: the GL values the mod names.
package com.mojang.blaze3d.opengl;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class GlConst {
    public static final int GL_ZERO = GL11.GL_ZERO;
    public static final int GL_ONE = GL11.GL_ONE;
    public static final int GL_SRC_ALPHA = GL11.GL_SRC_ALPHA;
    public static final int GL_ONE_MINUS_SRC_ALPHA = GL11.GL_ONE_MINUS_SRC_ALPHA;
    public static final int GL_LEQUAL = GL11.GL_LEQUAL;
    public static final int GL_TEXTURE0 = GL13.GL_TEXTURE0;

    private GlConst() {
    }
}
