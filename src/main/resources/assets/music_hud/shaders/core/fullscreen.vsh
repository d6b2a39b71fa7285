#version 150
// One triangle over the whole target, from gl_VertexID alone.
out vec2 texCoord0;

void main() {
    texCoord0 = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(texCoord0 * 2.0 - 1.0, 0.0, 1.0);
}
