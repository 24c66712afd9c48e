// Stand-in for Minecraft 1.21.1's block state Property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/**
 * Identity equality here; the game compares name and class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected Property(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return type; }
    public Collection<T> getPossibleValues() { return values; }
    @Override public String toString() { return name; }
}
