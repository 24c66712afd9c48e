// Stand-in for Minecraft 1.21.1's Enchantment: a named entry of the enchantment registry.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private final String name;

    public Enchantment(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
