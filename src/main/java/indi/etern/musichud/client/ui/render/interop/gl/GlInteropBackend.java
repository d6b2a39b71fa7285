/*
 * Connects the game's Blaze3D OpenGL device with Arc3D textures and images, in both directions.
 * importImage wraps an Arc3D GL texture as a Blaze3D texture with a view. exportTexture wraps a
 * scene texture's GL name as an Arc3D GraniteImage. The Source and Target records release what
 * they hold when closed. The remaining methods manage shared GL state between the two renderers:
 * prepareGameGraphics sets both the driver and GlStateManager's cache to fixed values for game
 * drawing, restoreArc3d asks Arc3D's immediate context to reset its state, and flushArc3d flushes
 * pending calls on a GL device.
 */
package indi.etern.musichud.client.ui.render.interop.gl;

import com.mojang.blaze3d.opengl.GlConst;
import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import icyllis.arc3d.core.ColorSpaces;
import icyllis.arc3d.engine.Image;
import icyllis.arc3d.engine.ImageProxy;
import icyllis.arc3d.engine.ImageProxyView;
import icyllis.arc3d.engine.ImmediateContext;
import icyllis.arc3d.granite.GraniteImage;
import icyllis.arc3d.opengl.GLBackendImage;
import icyllis.arc3d.opengl.GLDevice;
import icyllis.arc3d.opengl.GLImageDesc;
import icyllis.arc3d.opengl.GLTexture;
import icyllis.arc3d.opengl.GLTextureMutableState;
import icyllis.modernui.core.Core;
import icyllis.modernui.mc.MuiModApi;
import icyllis.modernui.mc.b3d.GlTexture_Wrapped;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeTextureViewRef;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuTextureImpl;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge;
import indi.etern.musichud.client.ui.render.interop.InteropCapabilities;
import indi.etern.musichud.client.ui.render.interop.InteropSource;
import indi.etern.musichud.client.ui.render.interop.InteropTarget;
import indi.etern.musichud.client.ui.render.interop.InteropUsage;
import indi.etern.musichud.client.ui.render.interop.SceneInteropBackend;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL33C;

public final class GlInteropBackend implements SceneInteropBackend {
    public static final GlInteropBackend INSTANCE = new GlInteropBackend();
    /**
     * Passed unchanged as the state mask to resetContext; its nine low bits are set.
     */
    private static final int ALL_STATE = 0x1FF;

    private GlInteropBackend() {
    }

    @Override
    public InteropCapabilities capabilities() {
        return InteropCapabilities.FULL;
    }

    @Override
    @Nullable
    public InteropSource importImage(@Nullable Image image, InteropUsage usage) {
        // Every path except success gives up the image: it unrefs the image or closes the wrapper
        // built around it. Images that are not GL textures are unref'd and yield null, and a null
        // image yields null.
        if (image instanceof GLTexture texture) {
            int handle = texture.getHandle();
            // A zero handle, or a name GL no longer reports as a texture, cannot be wrapped.
            if (handle == 0 || !GL11.glIsTexture(handle)) {
                texture.unref();
                return null;
            }
            GlTexture_Wrapped wrapped = null;
            try {
                wrapped = new GlTexture_Wrapped(texture);
                GpuTextureView view = MuiModApi.get().getRealGpuDevice().createTextureView(wrapped);
                return new Source(wrapped, view, texture.getWidth(), texture.getHeight());
            } catch (Throwable throwable) {
                if (wrapped != null) {
                    wrapped.close();
                } else {
                    texture.unref();
                }
                return null;
            }
        }
        if (image != null) {
            image.unref();
        }
        return null;
    }

    @Override
    @Nullable
    public InteropTarget exportTexture(@Nullable SceneGpuTexture texture, InteropUsage usage) {
        if (!(texture instanceof SceneGpuTextureImpl impl)) {
            return null;
        }
        // The validation wrapper is removed to reach the GL texture. Any other backing gives
        // handle 0 and so a null result.
        int handle = NeoForgeValidationBridge.unwrap(impl.gpuTexture()) instanceof GlTexture gl
                ? gl.glId()
                : 0;
        int width = impl.width();
        int height = impl.height();
        if (handle == 0 || width < 1 || height < 1) {
            return null;
        }
        try {
            GLDevice device = (GLDevice) Core.requireUiRecordingContext().getDevice();
            // The descriptor always states a 2D RGBA8 texture, even if the scene texture's storage
            // is RGBA16F.
            GLImageDesc desc = new GLImageDesc(GL11.GL_TEXTURE_2D, GL11.GL_RGBA8, 1, 3, width, height, 1, 1, 1, 1, 0);
            GLTexture glTexture = GLTexture.wrap(device, new GLBackendImage(handle, desc, new GLTextureMutableState()));
            if (glTexture == null) {
                return null;
            }
            ImageProxy proxy = ImageProxy.wrap(glTexture);
            GraniteImage image = new GraniteImage(
                    Core.requireUiRecordingContext(), new ImageProxyView(proxy), 3, 2, ColorSpaces.SRGB);
            return new Target(image, width, height);
        } catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public void prepareGameGraphics() {
        // Unbinds sampler objects from units 0 to 3 so the textures' own sampling parameters apply
        // again.
        for (int i = 0; i <= 3; i++) {
            GL33C.glBindSampler(i, 0);
        }
        // Many settings below are made twice, once through GlStateManager and once with a raw
        // call. The cached call keeps the cache in line, and the raw call sets the driver state
        // even when the cache already holds the value and may skip the call.
        GL33C.glDisable(GL11.GL_STENCIL_TEST);
        GlStateManager._disableScissorTest();
        GL33C.glDisable(GL11.GL_SCISSOR_TEST);
        // Colour blends by source alpha, while the destination alpha is replaced by the source
        // alpha.
        GlStateManager._blendFuncSeparate(
                GlConst.GL_SRC_ALPHA,
                GlConst.GL_ONE_MINUS_SRC_ALPHA,
                GlConst.GL_ONE,
                GlConst.GL_ZERO);
        GL33C.glBlendFuncSeparate(GlConst.GL_SRC_ALPHA, GlConst.GL_ONE_MINUS_SRC_ALPHA, GlConst.GL_ONE, GlConst.GL_ZERO);
        GlStateManager._enableBlend();
        GL33C.glEnable(GL11.GL_BLEND);
        GL33C.glBlendEquation(GL14.GL_FUNC_ADD);
        GlStateManager._disableDepthTest();
        GL33C.glDisable(GL11.GL_DEPTH_TEST);
        // The depth test is off, but the function and mask are still fixed so that enabling it
        // later starts from known values.
        GlStateManager._depthFunc(GlConst.GL_LEQUAL);
        GL33C.glDepthFunc(GlConst.GL_LEQUAL);
        GlStateManager._depthMask(true);
        GL33C.glDepthMask(true);
        // Counting down leaves unit 0 active once the loop ends, matching the raw call that
        // follows.
        for (int i = 3; i >= 0; i--) {
            GlStateManager._activeTexture(GlConst.GL_TEXTURE0 + i);
            GlStateManager._bindTexture(0);
        }
        GL33C.glActiveTexture(GlConst.GL_TEXTURE0);
        GlStateManager._disableCull();
    }

    @Override
    public void restoreArc3d() {
        // A runtime exception from the reset is dropped, so it does not interrupt the caller.
        try {
            Core.requireImmediateContext().resetContext(ALL_STATE);
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void flushArc3d(ImmediateContext context) {
        // Only GL devices are flushed; any other device is left unchanged.
        if (context.getDevice() instanceof GLDevice device) {
            device.flushRenderCalls();
        }
    }

    private record Source(GlTexture_Wrapped texture, GpuTextureView view, int width, int height)
            implements InteropSource, BlazeTextureViewRef {
        @Override
        public void close() {
            // The view is closed before the texture it views.
            view.close();
            texture.close();
        }
    }

    private record Target(GraniteImage image, int width, int height) implements InteropTarget {
        @Override
        public icyllis.arc3d.sketch.Image arcImage() {
            return image;
        }

        @Override
        public void close() {
            image.unref();
        }
    }
}
