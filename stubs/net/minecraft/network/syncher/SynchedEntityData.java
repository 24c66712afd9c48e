// Stand-in for Minecraft 1.21.1's SynchedEntityData: ids per class, defined once, then read and set.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object[] values;
    private final Object[] defaults;

    private SynchedEntityData(Object[] values) {
        this.values = values;
        this.defaults = values.clone();
    }

    /** One synced value as the entity data packet carries it. */
    public record DataValue<T>(int id, T value) {
    }

    /** Ids continue from the nearest superclass that defined any, as the game numbers them. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(clazz)) {
            id = LAST_ID.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    id = LAST_ID.get(c) + 1;
                    break;
                }
            }
        }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null) {
            throw new IllegalStateException("Unknown synced data id " + accessor.id());
        }
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values[accessor.id()] = value;
    }

    /** What the server sends of a new entity: the values no longer at their defaults, or null when there are none. */
    @Nullable
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> changed = new ArrayList<>();
        for (int id = 0; id < values.length; id++) {
            if (values[id] != null && !values[id].equals(defaults[id])) changed.add(new DataValue<>(id, values[id]));
        }
        return changed.isEmpty() ? null : changed;
    }

    /** On the client: takes the values that the server sent. */
    public void assignValues(List<DataValue<?>> entries) {
        for (DataValue<?> entry : entries) values[entry.id()] = entry.value();
    }

    public static class Builder {
        private final Map<Integer, Object> defined = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defined.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            }
            defined.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            int size = defined.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] values = new Object[size];
            defined.forEach((id, value) -> values[id] = value);
            return new SynchedEntityData(values);
        }
    }
}
