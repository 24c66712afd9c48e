/*
 * Keeps a quarry's border state in synced entity data so that clients can draw it: the home block,
 * the grid's start corner, its size, its facing, and how many border elements are installed. Only
 * the server branch of tick changes state. On each server tick the entity removes itself once its
 * home block is no longer a digger block. Otherwise it counts ticks and adds one installed element
 * every TICKS_PER_ELEMENT ticks until TOTAL_ELEMENTS is reached. Saving writes the synced fields
 * plus the local tick counter, and loading reads them back.
 */
package com.quariza.coalquarry;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class QuarryBorderEntity extends Entity {

    /**
     * These accessors carry the home position, start corner, grid size, facing ordinal and install
     * count to clients, where the renderer reads them. Each one must be registered in
     * defineSynchedData before get or set can use it.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_HOME_POS =
            SynchedEntityData.defineId(QuarryBorderEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    private static final EntityDataAccessor<Integer> DATA_START_X =
            SynchedEntityData.defineId(QuarryBorderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_START_Z =
            SynchedEntityData.defineId(QuarryBorderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_GRID_SIZE =
            SynchedEntityData.defineId(QuarryBorderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FACING =
            SynchedEntityData.defineId(QuarryBorderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_INSTALL_PROGRESS =
            SynchedEntityData.defineId(QuarryBorderEntity.class, EntityDataSerializers.INT);

    /**
     * With 15 ticks per element and 8 elements, a full install takes 120 server ticks.
     */
    private static final int TICKS_PER_ELEMENT = 15; // ~0.75s per element
    public static final int TOTAL_ELEMENTS = 8; // 4 corners + 4 beams
    /**
     * Counts ticks into the element now being installed. Unlike the accessors it is not synced,
     * only saved, and it advances only in the server branch of tick.
     */
    private int installTick = 0;

    public QuarryBorderEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HOME_POS, Optional.empty());
        builder.define(DATA_START_X, 0);
        builder.define(DATA_START_Z, 0);
        // The grid size starts at the config value until setGridBounds replaces it.
        builder.define(DATA_GRID_SIZE, QuarryConfig.DIG_RADIUS);
        builder.define(DATA_FACING, Direction.NORTH.ordinal());
        builder.define(DATA_INSTALL_PROGRESS, 0);
    }

    public int getInstallProgress() {
        return entityData.get(DATA_INSTALL_PROGRESS);
    }

    /**
     * Returns 0.0 to 1.0 progress for the element currently being installed.
     */
    public float getCurrentElementProgress() {
        // A count of 0 means the last element has just finished, so it is reported as fully done.
        // For example, installTick 6 gives 6/15 = 0.4.
        if (installTick <= 0) return 1.0f;
        return Math.min(1.0f, (float) installTick / TICKS_PER_ELEMENT);
    }

    public boolean isInstallationComplete() {
        return getInstallProgress() >= TOTAL_ELEMENTS;
    }

    public void setHomePos(BlockPos pos) {
        entityData.set(DATA_HOME_POS, Optional.ofNullable(pos));
    }

    @Nullable
    public BlockPos getHomePos() {
        return entityData.get(DATA_HOME_POS).orElse(null);
    }

    public void setGridBounds(int startX, int startZ, int gridSize, Direction facing) {
        entityData.set(DATA_START_X, startX);
        entityData.set(DATA_START_Z, startZ);
        entityData.set(DATA_GRID_SIZE, gridSize);
        entityData.set(DATA_FACING, facing.ordinal());
    }

    public Direction getFacing() {
        // Facing is stored as an enum ordinal, so the stored int indexes Direction.values()
        // directly.
        return Direction.values()[entityData.get(DATA_FACING)];
    }

    public int getStartX() { return entityData.get(DATA_START_X); }
    public int getStartZ() { return entityData.get(DATA_START_Z); }
    public int getGridSize() { return entityData.get(DATA_GRID_SIZE); }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Enlarge bounding box to cover the quarry area so the entity isn't culled
        BlockPos home = getHomePos();
        int gridSize = getGridSize();
        // With no home position there is no quarry area to cover, so the entity's own box is grown
        // by 20 blocks on every side.
        if (home == null) return getBoundingBox().inflate(20.0);

        // Generous bounding box centered on the home block, height ~8 blocks
        double radius = gridSize + 6.0;
        double height = 8.0;
        return AABB.ofSize(Vec3.atCenterOf(home),
                radius * 2, height, radius * 2);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Render up to 128 blocks away
        return distance < 128.0 * 128.0;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Check if home digger still exists
            BlockPos home = getHomePos();
            // The border disappears along with its digger block. A null home skips this check, and
            // the entity stays.
            if (home != null && !(level().getBlockState(home).getBlock() instanceof CoalQuarryDiggerBlock)) {
                this.discard();
                return;
            }

            // Tick the installation progress
            if (!isInstallationComplete()) {
                installTick++;
                // The counter goes back to 0 each time an element completes, so progress rises by
                // one every 15 ticks. It stops at TOTAL_ELEMENTS because of the completion check
                // above.
                if (installTick >= TICKS_PER_ELEMENT) {
                    installTick = 0;
                    int progress = getInstallProgress();
                    entityData.set(DATA_INSTALL_PROGRESS, progress + 1);
                }
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Each key is read only if present, so a missing key keeps the default from
        // defineSynchedData.
        if (tag.contains("HomePos")) {
            BlockPos pos = NbtUtils.readBlockPos(tag, "HomePos").orElse(null);
            setHomePos(pos);
        }
        if (tag.contains("StartX")) entityData.set(DATA_START_X, tag.getInt("StartX"));
        if (tag.contains("StartZ")) entityData.set(DATA_START_Z, tag.getInt("StartZ"));
        if (tag.contains("GridSize")) entityData.set(DATA_GRID_SIZE, tag.getInt("GridSize"));
        if (tag.contains("Facing")) entityData.set(DATA_FACING, tag.getInt("Facing"));
        if (tag.contains("InstallProgress")) entityData.set(DATA_INSTALL_PROGRESS, tag.getInt("InstallProgress"));
        if (tag.contains("InstallTick")) installTick = tag.getInt("InstallTick");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        BlockPos home = getHomePos();
        if (home != null) {
            // HomePos is left out when null, which matches the contains check on load.
            tag.put("HomePos", NbtUtils.writeBlockPos(home));
        }
        tag.putInt("StartX", getStartX());
        tag.putInt("StartZ", getStartZ());
        tag.putInt("GridSize", getGridSize());
        tag.putInt("Facing", getFacing().ordinal());
        tag.putInt("InstallProgress", getInstallProgress());
        tag.putInt("InstallTick", installTick);
    }
}
