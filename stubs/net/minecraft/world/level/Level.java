// Stand-in for Minecraft 1.21.1's Level: a sparse block map with block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public final boolean isClientSide;
    public final RandomSource random;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, BlockPos> destroyingPositions = new HashMap<>();
    private final Map<Integer, Integer> destroyingStages = new HashMap<>();
    private final Map<BlockPos, Packet<?>> sentBlockEntityUpdates = new HashMap<>();
    protected long gameTime;

    protected Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() { return isClientSide; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public long getGameTime() { return gameTime; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * As the game: a new block replaces the old one, whose onRemove runs before its block entity is
     * dropped; a block that is an EntityBlock gets a new block entity.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (!old.is(state.getBlock())) {
            old.onRemove(this, pos, state, false);
            removeBlockEntity(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            }
        } else if (blockEntities.containsKey(pos)) {
            blockEntities.get(pos).setBlockState(state);
        }
        return true;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public void blockEntityChanged(BlockPos pos) {
    }

    /** A neighbour that is a signal source (the redstone block) powers this position. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getBlockState(pos.relative(direction)).isSignalSource()) return true;
        }
        return false;
    }

    /** The crack overlay: stage 0 to 9 for the breaker id; outside that range removes it. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            destroyingPositions.remove(breakerId);
            destroyingStages.remove(breakerId);
        } else {
            destroyingPositions.put(breakerId, pos);
            destroyingStages.put(breakerId, progress);
        }
    }

    /** Stand-in: the crack stage shown on a position, or -1 for none. */
    public int getDestroyStage(BlockPos pos) {
        for (Map.Entry<Integer, BlockPos> e : destroyingPositions.entrySet()) {
            if (e.getValue().equals(pos)) return destroyingStages.get(e.getKey());
        }
        return -1;
    }

    /** As the server: builds the block entity's update packet for the clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) {
            Packet<?> packet = blockEntity.getUpdatePacket();
            if (packet != null) sentBlockEntityUpdates.put(pos, packet);
        }
    }

    /** Stand-in: the last block entity update packet built for a position. */
    @Nullable
    public Packet<?> getLastBlockEntityUpdate(BlockPos pos) {
        return sentBlockEntityUpdates.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    public abstract List<? extends Player> players();

    /** Breaks the block as a player would, its drops rolled with the breaker's main-hand tool. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel server) {
            net.minecraft.world.item.ItemStack tool = breaker instanceof Player player ? player.getMainHandItem()
                    : net.minecraft.world.item.ItemStack.EMPTY;
            net.minecraft.world.level.storage.loot.LootParams.Builder params =
                    new net.minecraft.world.level.storage.loot.LootParams.Builder(server)
                            .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool)
                            .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, getBlockEntity(pos));
            for (net.minecraft.world.item.ItemStack drop : state.getDrops(params)) {
                Block.popResource(this, pos, drop);
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** NeoForge: the capability a block offers on a side, through the registered providers. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }
}
