// Stand-in for Minecraft 1.21.1's DataComponentType: a named slot of item stack data.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
