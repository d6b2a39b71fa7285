// Stand-in for Arc3D's tracked GL texture parameters.
package icyllis.arc3d.opengl;

public final class GLTextureMutableState {
}
