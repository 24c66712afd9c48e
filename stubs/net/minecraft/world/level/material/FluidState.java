// Stand-in for Minecraft 1.21.1's FluidState: empty, or a fluid by name.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");
    private final String fluid;

    public FluidState(String fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() { return this == EMPTY; }
    @Override public String toString() { return fluid; }
}
