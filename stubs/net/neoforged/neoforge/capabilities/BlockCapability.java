// Stand-in for NeoForge 21.1's BlockCapability: a named capability with its providers per block.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Block, List<Provider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> BlockCapability<T, @Nullable Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() { return name; }

    @Nullable
    public T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        // A null block entity stays null here, so block entity providers find nothing; the game
        // fetches it at pos when the state has one.
        if (state == null) state = level.getBlockState(pos);
        for (Provider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.get(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    void addProvider(Block block, Provider<T, C> provider) {
        providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    /** Stand-in host: providers are registered anew at each game start. */
    public void clearProviders() {
        providers.clear();
    }

    @FunctionalInterface
    interface Provider<T, C> {
        @Nullable
        T get(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }
}
