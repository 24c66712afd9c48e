// Stand-in for Minecraft 1.21.1's ServerLevel: the one level of the stand-in game, and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> pendingEntities = new ArrayList<>();
    private int ticksUntilEntitiesLoad;

    public ServerLevel(long seed) {
        super(false, seed);
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    /** Stand-in: every block state set in the level, for saving it. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return Map.copyOf(blocks);
    }

    /** Stand-in: puts a loaded block and its loaded block entity back, as chunk loading does. */
    public void loadBlock(BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity) {
        blocks.put(pos, state);
        if (blockEntity != null) setBlockEntity(blockEntity);
    }

    /** Whether the chunk's saved entities have joined the level; the stand-in loads every chunk's at once. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return pendingEntities.isEmpty();
    }

    /** Stand-in: an entity read from a save joins the level, at once or that many ticks later. */
    public void addLoadedEntity(Entity entity, int ticksLater) {
        if (ticksLater == 0) {
            addFreshEntity(entity);
        } else {
            pendingEntities.add(entity);
            ticksUntilEntitiesLoad = ticksLater;
        }
    }

    /** One game tick: block entity tickers, then entities (those loading from a save join first), then each player's open menu. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
        if (!pendingEntities.isEmpty() && --ticksUntilEntitiesLoad == 0) {
            pendingEntities.forEach(this::addFreshEntity);
            pendingEntities.clear();
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.doTick();
        }
    }
}
