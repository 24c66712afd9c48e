// Stand-in for Minecraft 1.21.1's Registry: ids to values, both ways, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Only a repeated id is refused here; the game's registry also refuses a value that is already
     * registered, and any registration once the registry is frozen.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.location());
        }
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        registry.holders.put(id, new Holder.Reference<>(ResourceKey.create(registry.key, id), value));
        return value;
    }

    public static <T> T register(Registry<? super T> registry, String path, T value) {
        @SuppressWarnings("unchecked")
        Registry<Object> r = (Registry<Object>) registry;
        return register(r, ResourceLocation.withDefaultNamespace(path), value);
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Nullable
    public T get(@Nullable ResourceLocation id) { return byId.get(id); }

    @Nullable
    public ResourceLocation getKey(T value) { return ids.get(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    public int size() { return byId.size(); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(holders.get(id));
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return new ArrayList<>(byId.values()).iterator();
    }

    public List<T> values() { return List.copyOf(byId.values()); }
}
