// Stand-in for Minecraft 1.21.1's RegistryAccess: every built-in registry, looked up by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            Registry<T> registry = (Registry<T>) BuiltInRegistries.byKey(registryKey);
            if (registry == null) return Optional.empty();
            return Optional.of(key -> registry.getHolder(key.location()));
        }
    };
}
