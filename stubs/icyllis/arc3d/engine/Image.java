// Stand-in for Arc3D's engine Image: reference counted, released at the last unref.
package icyllis.arc3d.engine;

public abstract class Image {
    private int refCnt = 1;

    public void unref() {
        if (--refCnt == 0) {
            deallocate();
        }
    }

    public boolean isReleased() { return refCnt == 0; }

    protected abstract void deallocate();
}
