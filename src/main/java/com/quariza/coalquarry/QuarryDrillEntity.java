/*
 * Drives a drill entity that flies from its home toward a target block and waits there until it is
 * told the block is broken. On the server, tickServerMovement runs a small state machine each tick
 * and moves the drill with direct setPos steps. State, home and target reach clients through
 * synced entity data; the client only copies the state and smooths server position updates
 * received in lerpTo. Callers set a home with setHomePos, then call setTargetBlock and later
 * notifyBlockBroken, and the same fields are written to and read from the save tag.
 */
package com.quariza.coalquarry;

import java.util.Optional;

import net.minecraft.core.BlockPos;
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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class QuarryDrillEntity extends Entity implements GeoEntity {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Caps per call of tickServerMovement, so per tick. Horizontal and vertical steps are capped
     * separately, so a diagonal move can cover more than 0.1 in one tick.
     */
    private static final double HORIZONTAL_SPEED = 0.1;
    private static final double VERTICAL_SPEED = 0.1;
    /**
     * Idle rest height above the home block's Y: with home at Y 64, the drill returns toward Y 65.
     */
    private static final double HOVER_HEIGHT = 1.0;

    private static final RawAnimation DRILL_SPIN = RawAnimation.begin()
            .thenLoop("animation.drill.spin");

    /**
     * State as an int id, written by setState on the server and decoded with DrillState.fromId on
     * the client.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(QuarryDrillEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_HOME_POS =
            SynchedEntityData.defineId(QuarryDrillEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);
    /** Synced so the client renderer can draw the rod down to the block being mined. */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_TARGET_BLOCK =
            SynchedEntityData.defineId(QuarryDrillEntity.class, EntityDataSerializers.OPTIONAL_BLOCK_POS);

    /**
     * Server working copy. getTargetBlock reads the synced value instead, so it also answers on
     * the client.
     */
    @Nullable
    private BlockPos targetBlock;
    private DrillState state = DrillState.IDLE;
    private int stateProgress = 0;
    /**
     * Set to the snap height when the drill arrives over a target, and to the hover height when it
     * rests at home.
     */
    private double currentMiningY = Double.NaN;

    // Client-side interpolation
    private double lerpX, lerpY, lerpZ;
    /**
     * Client ticks left to reach the lerp target; zero means no interpolation is pending.
     */
    private int lerpSteps;

    /**
     * The ids, not the ordinals, are what is synced and saved, so changing an id remaps existing
     * saved states.
     */
    public enum DrillState {
        IDLE(0),
        MOVING_XZ(1),
        DESCENDING(2),
        BREAKING(3),
        ASCENDING(4);

        private final int id;

        DrillState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan over the five values. Any unknown id, such as 9 from a bad tag, falls back
         * to IDLE.
         */
        public static DrillState fromId(int id) {
            for (DrillState state : values()) {
                if (state.id == id) return state;
            }
            return IDLE;
        }
    }

    public QuarryDrillEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        currentMiningY = this.getY();
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Drill sits small at one position; keep a tight culling box near the entity/home
        AABB baseBox = this.getBoundingBox();
        AABB expandedBox = baseBox.inflate(1.5, 2.0, 1.5);

        BlockPos homePos = getHomePos();
        if (homePos != null) {
            // A 6-block cube centred on home. minmax unions it with the entity box, so the culling
            // box spans both the drill and its home.
            AABB homeBox = AABB.ofSize(
                    Vec3.atCenterOf(homePos),
                    6.0, 6.0, 6.0
            );
            expandedBox = expandedBox.minmax(homeBox);
        }

        return expandedBox;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Generous render distance
        return distance < 16384.0; // 128 blocks
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();

        // On the client, restore HomePos from persistent data if it hasn't been synced yet
        if (this.level().isClientSide && getHomePos() == null) {
            CompoundTag persistentData = this.getPersistentData();
            if (persistentData.contains("HomePos")) {
                BlockPos pos = NbtUtils.readBlockPos(persistentData, "HomePos").orElse(null);
                if (pos != null) {
                    // Set straight on entity data rather than through setHomePos, which would also
                    // rewrite the persistent tag it was just read from.
                    this.entityData.set(DATA_HOME_POS, Optional.of(pos));
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_STATE, DrillState.IDLE.getId());
        builder.define(DATA_HOME_POS, Optional.empty());
        builder.define(DATA_TARGET_BLOCK, Optional.empty());
    }

    public void setHomePos(BlockPos pos) {
        this.entityData.set(DATA_HOME_POS, Optional.ofNullable(pos));
        if (pos != null) {
            // Stored under the same key that onAddedToLevel reads back on the client.
            this.getPersistentData().put("HomePos", NbtUtils.writeBlockPos(pos));
        } else {
            this.getPersistentData().remove("HomePos");
        }
    }

    @Nullable
    public BlockPos getHomePos() {
        return this.entityData.get(DATA_HOME_POS).orElse(null);
    }

    @Nullable
    public BlockPos getTargetBlock() {
        return this.entityData.get(DATA_TARGET_BLOCK).orElse(null);
    }

    public void setTargetBlock(@Nullable BlockPos target) {
        // Null cancels work from any state and drops to IDLE.
        if (target == null) {
            this.targetBlock = null;
            setState(DrillState.IDLE);
        } else if (!target.equals(this.targetBlock)) {
            this.targetBlock = target;
            if (state == DrillState.IDLE) {
                setState(DrillState.MOVING_XZ);
            }
        }
        this.entityData.set(DATA_TARGET_BLOCK, Optional.ofNullable(this.targetBlock));
    }

    /**
     * Acts only while BREAKING. The target is kept, so the next IDLE tick switches back to
     * MOVING_XZ toward the same block unless a new target or null is set first.
     */
    public void notifyBlockBroken() {
        if (state == DrillState.BREAKING) {
            setState(DrillState.IDLE);
            stateProgress = 0;
        }
    }

    public DrillState getDrillState() {
        return state;
    }

    private void setState(DrillState newState) {
        this.state = newState;
        this.entityData.set(DATA_STATE, newState.getId());
        this.stateProgress = 0;
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide) {
            // Client: sync state and interpolate
            DrillState syncedState = DrillState.fromId(this.entityData.get(DATA_STATE));
            if (syncedState != this.state) {
                this.state = syncedState;
            }

            // Interpolate position
            if (lerpSteps > 0) {
                // Each tick covers 1/lerpSteps of the remaining gap, so the motion is linear. For
                // example, 0.9 blocks over 3 steps moves 0.3, then 0.6/2 = 0.3, then 0.3/1 = 0.3.
                double dx = (lerpX - this.getX()) / lerpSteps;
                double dy = (lerpY - this.getY()) / lerpSteps;
                double dz = (lerpZ - this.getZ()) / lerpSteps;
                this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
                lerpSteps--;
            }
            return;
        }

        // Server-side movement logic
        tickServerMovement();
    }

    private void tickServerMovement() {
        BlockPos homePos = getHomePos();
        // Without a home, the drill stays still in every state, even with a target set.
        if (homePos == null) return;

        double hoverY = homePos.getY() + HOVER_HEIGHT;

        switch (state) {
            case IDLE:
                if (targetBlock != null) {
                    setState(DrillState.MOVING_XZ);
                } else {
                    // Slowly return to home Y
                    if (Math.abs(this.getY() - hoverY) > VERTICAL_SPEED) {
                        // Because the gap already exceeds 0.1, the step is always a full 0.1
                        // toward hoverY. From Y 65.35 with hoverY 65.0, it goes to 65.25, 65.15
                        // and 65.05, then stops without snapping.
                        double yStep = Math.signum(hoverY - this.getY()) * Math.min(VERTICAL_SPEED, Math.abs(hoverY - this.getY()));
                        this.setPos(this.getX(), this.getY() + yStep, this.getZ());
                    } else {
                        currentMiningY = hoverY; // Reset mining Y when idle at home
                    }
                }
                break;

            // Flies toward a point 2.2 above the target block's Y, centred in X and Z. For target
            // (10, 60, -4), that point is (10.5, 62.2, -3.5).
            case MOVING_XZ:
                if (targetBlock == null) {
                    setState(DrillState.IDLE);
                    break;
                }

                // Hover position above the target block
                double targetY = targetBlock.getY() + 2.2;
                Vec3 targetPos = new Vec3(
                        targetBlock.getX() + 0.5,
                        targetY,
                        targetBlock.getZ() + 0.5
                );

                Vec3 currentPos = this.position();
                Vec3 diff = targetPos.subtract(currentPos);

                // Check if we've arrived (all axes including Y)
                if (diff.horizontalDistance() < 0.1 && Math.abs(diff.y) < 0.1) {
                    // Snap to exact position
                    this.setPos(targetPos.x, targetY, targetPos.z);
                    currentMiningY = targetY; // Update tracked mining Y
                    // Arrival needs both distances under 0.1. The drill then waits in BREAKING for
                    // notifyBlockBroken.
                    setState(DrillState.BREAKING);
                } else {
                    // Calculate movement step
                    double horizontalDist = diff.horizontalDistance();
                    double totalDist = diff.length();

                    double xStep = 0, zStep = 0, yStep = 0;

                    // The horizontal step is the unit XZ direction times at most 0.1. For example,
                    // diff (3, 0, 4) gives horizontalDist 5, xStep 0.06 and zStep 0.08. The 0.01
                    // guard avoids dividing by a near-zero distance.
                    if (horizontalDist > 0.01) {
                        double horizontalSpeed = Math.min(HORIZONTAL_SPEED, horizontalDist);
                        xStep = (diff.x / horizontalDist) * horizontalSpeed;
                        zStep = (diff.z / horizontalDist) * horizontalSpeed;
                    }

                    if (Math.abs(diff.y) > 0.01) {
                        yStep = Math.signum(diff.y) * Math.min(VERTICAL_SPEED, Math.abs(diff.y));
                    }

                    // Apply movement
                    this.setPos(
                            this.getX() + xStep,
                            this.getY() + yStep,
                            this.getZ() + zStep
                    );
                }
                break;

            // Only a loaded State value leads here, and the drill passes straight to MOVING_XZ on
            // the next tick.
            case DESCENDING:
                setState(DrillState.MOVING_XZ);
                break;

            case BREAKING:
                // Wait here until notifyBlockBroken() is called
                break;

            case ASCENDING:
                if (targetBlock != null) {
                    setState(DrillState.MOVING_XZ);
                } else {
                    setState(DrillState.IDLE);
                }
                break;
        }
    }

    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        // Only stores the goal and ignores yaw and pitch; the client tick takes the steps.
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpSteps = steps;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks, so the spin starts and stops as soon as the mirrored state
        // changes.
        controllers.add(new AnimationController<>(this, "drill_movement", 0,
                this::drillAnimController));
    }

    /**
     * Spin plays only while DESCENDING or BREAKING, read from the client-mirrored state.
     */
    private PlayState drillAnimController(AnimationState<QuarryDrillEntity> animationState) {
        if (this.state == DrillState.DESCENDING || this.state == DrillState.BREAKING)
            return animationState.setAndContinue(DRILL_SPIN);
        else
            return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("HomePos")) {
            BlockPos pos = NbtUtils.readBlockPos(tag, "HomePos").orElse(null);
            setHomePos(pos);
        }
        if (tag.contains("TargetBlock")) {
            // Assigned directly rather than through setTargetBlock, so loading does not change the
            // state; the saved State below decides it.
            this.targetBlock = NbtUtils.readBlockPos(tag, "TargetBlock").orElse(null);
            this.entityData.set(DATA_TARGET_BLOCK, Optional.ofNullable(this.targetBlock));
        }
        if (tag.contains("State")) {
            setState(DrillState.fromId(tag.getInt("State")));
        }
        // Read after setState, which zeroes progress; in the reverse order the loaded value would
        // be lost. A missing key reads as 0.
        this.stateProgress = tag.getInt("StateProgress");
        if (tag.contains("CurrentMiningY")) {
            this.currentMiningY = tag.getDouble("CurrentMiningY");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        BlockPos homePos = getHomePos();
        // Home and target are written only when set, matching the contains checks on load.
        if (homePos != null) {
            tag.put("HomePos", NbtUtils.writeBlockPos(homePos));
        }
        if (targetBlock != null) {
            tag.put("TargetBlock", NbtUtils.writeBlockPos(targetBlock));
        }
        tag.putInt("State", this.state.getId());
        tag.putInt("StateProgress", this.stateProgress);
        tag.putDouble("CurrentMiningY", this.currentMiningY);
    }
}
