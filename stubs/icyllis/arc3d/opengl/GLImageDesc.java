// Stand-in for Arc3D's GLImageDesc: the description of a GL image, in the order the mod passes it.
package icyllis.arc3d.opengl;

public record GLImageDesc(int target, int format, int type, int colorType, int width, int height,
                          int depth, int arraySize, int mipLevels, int sampleCount, int flags) {
}
