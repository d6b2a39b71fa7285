// Stand-in for the game's shader manager: sources under assets/<namespace>/shaders/ on the classpath.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.ShaderType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class ShaderManager {
    public @Nullable String getShader(Identifier id, ShaderType type) {
        String path = "assets/" + id.namespace() + "/shaders/" + id.path() + type.extension();
        // This reads the classpath on every call, where the game returns sources it cached at
        // resource reload.
        try (InputStream in = ShaderManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
