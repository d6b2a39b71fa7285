package indi.etern.musichud.interfaces;

/// Client settings, read from JVM properties at each call (false when unset).
public final class ClientConfig {
    private static final ClientConfig INSTANCE = new ClientConfig();

    private ClientConfig() {
    }

    public static ClientConfig getInstance() {
        return INSTANCE;
    }

    /** Scene targets asked as RGBA16F are made RGBA8. */
    public boolean getForceRgba8Fallback() {
        return Boolean.getBoolean("musichud.forceRgba8Fallback");
    }

    /** On OpenGL every scene target goes through the native GL allocator. */
    public boolean getForceGL32Path() {
        return Boolean.getBoolean("musichud.forceGL32Path");
    }
}
