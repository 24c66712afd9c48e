// Stand-in for Minecraft 1.21.1's EntityRendererProvider: a factory that makes an entity's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What the host hands each renderer it builds; the stand-in carries nothing. */
    class Context {
        public Context() {
        }
    }
}
