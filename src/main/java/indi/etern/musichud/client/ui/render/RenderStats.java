/*
 * Process-wide counters that the scene GPU context bumps as it makes and frees targets, runs
 * passes and uploads meshes and uniforms, and summary() joins them into one log line. Live counts
 * rise in targetCreated and fall in targetReleased, so each release must pass the same byte size
 * its creation did.
 */
package indi.etern.musichud.client.ui.render;

import java.util.Map;
import java.util.TreeMap;

/// Counters fed by the scene GPU context on the render thread.
public final class RenderStats {
    /**
     * Creations per label, never decremented; the TreeMap makes summary() print labels in sorted
     * order.
     */
    private static final Map<String, Integer> CREATED = new TreeMap<>();
    private static int liveTargets;
    private static long liveBytes;
    private static long passes;
    private static long meshBytes;
    private static long uniformBytes;

    private RenderStats() {
    }

    public static void targetCreated(String label, long bytes) {
        CREATED.merge(label, 1, Integer::sum);
        liveTargets++;
        liveBytes += bytes;
    }

    public static void targetReleased(long bytes) {
        liveTargets--;
        liveBytes -= bytes;
    }

    public static void pass() {
        passes++;
    }

    /**
     * Mesh and uniform bytes only grow: they total uploads over the run, not memory held.
     */
    public static void meshUploaded(int bytes) {
        meshBytes += bytes;
    }

    public static void uniformUploaded(int bytes) {
        uniformBytes += bytes;
    }

    public static int liveTargets() {
        return liveTargets;
    }

    public static long liveBytes() {
        return liveBytes;
    }

    public static long passes() {
        return passes;
    }

    public static String summary() {
        return "targets live " + liveTargets + " (" + liveBytes + " bytes), created " + CREATED + ", passes " + passes
                + ", mesh bytes " + meshBytes + ", uniform bytes " + uniformBytes;
    }
}
