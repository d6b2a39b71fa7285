// Stand-in for the game client. boot() makes a headless OpenGL context current on the calling thread
// (Mesa through EGL's surfaceless platform, no display), which becomes the render thread, and gives a
// fresh game: a GL device, a window and a main render target, with resources not loaded yet.
package net.minecraft.client;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderManager;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.egl.EGL15.*;
import static org.lwjgl.system.MemoryUtil.memAddress;

public final class Minecraft {
    private static final int EGL_PLATFORM_SURFACELESS_MESA = 0x31DD;
    private static Minecraft instance;
    private static boolean contextCurrent;
    private final Window window = new Window(2);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private @Nullable ShaderManager shaderManager;

    public static @Nullable Minecraft getInstance() { return instance; }

    public static Minecraft boot() {
        if (!contextCurrent) {
            makeHeadlessContextCurrent();
            contextCurrent = true;
        }
        RenderSystem.initRenderer(new GlDevice());
        instance = new Minecraft();
        return instance;
    }

    /** After this the shader manager answers. */
    public void loadResources() { shaderManager = new ShaderManager(); }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public Window getWindow() { return window; }

    public @Nullable ShaderManager getShaderManager() { return shaderManager; }

    private static void makeHeadlessContextCurrent() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // LWJGL's wrapper refuses the null native display, so the function is called directly.
            long display = JNI.callPPP(EGL_PLATFORM_SURFACELESS_MESA, 0L, memAddress(stack.pointers(EGL_NONE)),
                    EGL.getCapabilities().eglGetPlatformDisplay);
            PointerBuffer config = stack.mallocPointer(1);
            if (display == EGL_NO_DISPLAY || !eglInitialize(display, stack.mallocInt(1), stack.mallocInt(1)) || !eglBindAPI(EGL_OPENGL_API)
                    || !eglChooseConfig(display, stack.ints(EGL_SURFACE_TYPE, EGL_PBUFFER_BIT,
                    EGL_RENDERABLE_TYPE, EGL_OPENGL_BIT, EGL_NONE), config, stack.mallocInt(1))) {
                throw new IllegalStateException("No headless EGL display: 0x" + Integer.toHexString(eglGetError()));
            }
            long context = eglCreateContext(display, config.get(0), EGL_NO_CONTEXT,
                    stack.ints(EGL_CONTEXT_MAJOR_VERSION, 3, EGL_CONTEXT_MINOR_VERSION, 3, EGL_NONE));
            if (context == EGL_NO_CONTEXT || !eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, context)) {
                throw new IllegalStateException("No headless GL context: 0x" + Integer.toHexString(eglGetError()));
            }
            GL.createCapabilities();
        }
    }
}
