// Stand-in for Minecraft 1.21.1's RenderType: a named draw mode bound to a texture.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = Objects.requireNonNull(texture, "texture");
    }

    /** Blended by alpha, back faces culled. */
    public static RenderType entityTranslucentCull(ResourceLocation texture) {
        return new RenderType("entity_translucent_cull", texture);
    }

    /** Alpha-tested, both faces drawn; GeckoLib's default for models. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }

    @Override public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && t.texture.equals(texture);
    }
    @Override public int hashCode() { return 31 * name.hashCode() + texture.hashCode(); }
    @Override public String toString() { return name + "[" + texture + "]"; }
}
