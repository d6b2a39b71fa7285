// Stand-in for Blaze3D's RenderPipeline: keeps the shaders, samplers and uniforms. Rasterisation
// state is taken and dropped, since nothing is rasterised.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Identifier vertexShader, Identifier fragmentShader,
                             List<String> samplers, List<String> uniforms) {
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private final List<String> uniforms = new ArrayList<>();

        public Builder withLocation(Identifier location) { this.location = location; return this; }

        public Builder withVertexShader(Identifier shader) { vertexShader = shader; return this; }

        public Builder withFragmentShader(Identifier shader) { fragmentShader = shader; return this; }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) { return this; }

        public Builder withDepthTestFunction(DepthTestFunction function) { return this; }

        public Builder withDepthWrite(boolean write) { return this; }

        public Builder withCull(boolean cull) { return this; }

        public Builder withoutBlend() { return this; }

        public Builder withSampler(String name) { samplers.add(name); return this; }

        public Builder withUniform(String name, UniformType type) { uniforms.add(name); return this; }

        /**
         * A location or shader left unset stays null here, while the game's builder throws when
         * the location, either shader, the vertex format or the mode is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader, List.copyOf(samplers), List.copyOf(uniforms));
        }
    }
}
