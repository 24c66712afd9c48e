// Stand-in helper (no such class in Minecraft 1.21.1): a MultiBufferSource that records every vertex drawn, per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class RecordingBufferSource implements MultiBufferSource {
    /** One recorded vertex: position after the pose matrix, colour, uv, overlay, light and normal as given. */
    public record Vertex(float x, float y, float z,
                         float r, float g, float b, float a,
                         float u, float v,
                         int overlay, int light,
                         float nx, float ny, float nz) {
    }

    private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return buffers.computeIfAbsent(renderType, t -> new Recorder());
    }

    /** Every render type asked for, in first-asked order, with its vertices in the order added. */
    public Map<RenderType, List<Vertex>> vertices() {
        Map<RenderType, List<Vertex>> out = new LinkedHashMap<>();
        buffers.forEach((type, rec) -> out.put(type, rec.snapshot()));
        return Collections.unmodifiableMap(out);
    }

    /** The vertices added under this render type; empty if it was never used. */
    public List<Vertex> vertices(RenderType renderType) {
        Recorder rec = buffers.get(renderType);
        return rec == null ? List.of() : rec.snapshot();
    }

    public void clear() {
        buffers.clear();
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Builder> vertices = new ArrayList<>();

        private Builder current() {
            if (vertices.isEmpty()) {
                throw new IllegalStateException("No vertex started: call addVertex first");
            }
            return vertices.get(vertices.size() - 1);
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            Builder b = new Builder();
            b.x = x; b.y = y; b.z = z;
            vertices.add(b);
            return this;
        }
        @Override public VertexConsumer setColor(float r, float g, float b, float a) {
            Builder c = current();
            c.r = r; c.g = g; c.b = b; c.a = a;
            return this;
        }
        @Override public VertexConsumer setUv(float u, float v) {
            Builder c = current();
            c.u = u; c.v = v;
            return this;
        }
        @Override public VertexConsumer setOverlay(int packedOverlay) {
            current().overlay = packedOverlay;
            return this;
        }
        @Override public VertexConsumer setLight(int packedLight) {
            current().light = packedLight;
            return this;
        }
        @Override public VertexConsumer setNormal(float x, float y, float z) {
            Builder c = current();
            c.nx = x; c.ny = y; c.nz = z;
            return this;
        }

        List<Vertex> snapshot() {
            List<Vertex> out = new ArrayList<>(vertices.size());
            for (Builder b : vertices) {
                out.add(new Vertex(b.x, b.y, b.z, b.r, b.g, b.b, b.a, b.u, b.v, b.overlay, b.light, b.nx, b.ny, b.nz));
            }
            return List.copyOf(out);
        }
    }

    /** A vertex still being filled in; attributes not set stay 0. */
    private static final class Builder {
        float x, y, z, r, g, b, a, u, v, nx, ny, nz;
        int overlay, light;
    }
}
