// Stand-in for Arc3D's GLBackendImage.
package icyllis.arc3d.opengl;

public record GLBackendImage(int handle, GLImageDesc desc, GLTextureMutableState state) {
}
