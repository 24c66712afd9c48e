/*
 * Runs a quarry that mines, on the server, one block at a time from a square grid in front of the
 * block. It starts at the layer just below the quarry and works down to the world's minimum build
 * height, burning coal or charcoal from a one-slot fuel inventory. The static tick drives all of
 * it: it pauses on redstone and recovers the drill and border entities from saved UUIDs. It
 * installs the border, which first clears the grid's surface and is paid for in fuel, and
 * continues any queued surface clearing. Then it picks a target in snake order and advances break
 * progress only while the drill entity reports BREAKING. Module items feed QuarryStats through
 * recalculateStats, which sets the grid size. A size change re-anchors the grid, moves the border
 * and queues newly covered surface blocks. Drops pass the void filter, then go into an item
 * handler on the output side or pop above the quarry. The full state is saved to NBT, and the same
 * tag is sent to clients.
 */
package com.quariza.coalquarry;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class CoalQuarryDiggerBlockEntity extends BlockEntity implements MenuProvider {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used as the flags for setBlock and sendBlockUpdated. In Minecraft, 3 is Block.UPDATE_ALL: it
     * notifies neighbours and sends the change to clients.
     */
    private static final int BLOCK_UPDATE_FLAG = 3;
    /**
     * Counted in ticks. Every 20th server tick, tick marks the entity dirty and pushes a block
     * update, so clients see progress even when no block breaks.
     */
    private static final int SYNC_INTERVAL = 20;

    /**
     * The getVoidFilter lookups loop up to this constant instead of calling getSlots().
     */
    public static final int MODULE_SLOT_COUNT = 6;

    /**
     * Slot 0 is read straight from tick, continueSurfaceClear, installBorder and needsMoreCoal.
     * Only coal or charcoal is accepted, and the stack size is capped by the config value. Each
     * change marks the entity dirty so it is saved.
     */
    protected final ItemStackHandler fuelInventory = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            CoalQuarryDiggerBlockEntity.this.setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(Items.COAL) || stack.is(Items.CHARCOAL);
        }

        @Override
        public int getSlotLimit(int slot) {
            return QuarryConfig.FUEL_CAPACITY;
        }
    };

    /**
     * Each slot holds one IQuarryModule item. Every change rebuilds the stats at once, so adding
     * or removing a module can change the grid size and restart digging from the first cell.
     */
    protected final ItemStackHandler moduleInventory = new ItemStackHandler(MODULE_SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            CoalQuarryDiggerBlockEntity.this.setChanged();
            CoalQuarryDiggerBlockEntity.this.recalculateStats();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() instanceof IQuarryModule;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /**
     * Rebuilt from scratch by recalculateStats. It supplies ticks per block, blocks per fuel, silk
     * touch, fortune, the void filter and the grid size.
     */
    protected final QuarryStats stats = new QuarryStats();

    // Area size (default 7, per axis) - modified by modules
    protected int effectiveRadius = QuarryConfig.DIG_RADIUS;

    // Entity references
    @Nullable
    private QuarryDrillEntity drillEntity = null;
    /**
     * Only the UUID is saved. tick rebuilds the live reference from it once the entity is loaded.
     * A UUID without a reference means a saved drill may still be loading, so tick won't spawn a
     * second one.
     */
    @Nullable
    private UUID drillEntityUUID = null;
    @Nullable
    private QuarryBorderEntity borderEntity = null;
    /**
     * Works like the drill UUID. If the entity can't be found after the chunk's entities are
     * loaded, tick clears this UUID and the installed flag.
     */
    @Nullable
    private UUID borderEntityUUID = null;
    /**
     * While this is false, tick calls installBorder every tick until that call has enough fuel to
     * succeed.
     */
    private boolean borderInstalled = false;

    /**
     * Counts ticks spent on lockedTarget. Zero means no block is in progress, so the next tick
     * searches for a new target.
     */
    protected int breakProgress = 0;
    /**
     * Position in snake order of the current or next cell. The search starts here on every layer,
     * and it moves one step after each break or skip.
     */
    protected int gridIndex = 0;
    protected int syncCounter = 0;
    /**
     * The facing that startX and startZ were computed from. tick compares it with the block state
     * each tick and resets the grid when they differ.
     */
    protected Direction facingCached = null;
    /**
     * startX and startZ are the corner cell of the grid. Cells spread from it along the right and
     * dig directions.
     */
    protected int startX = 0;
    protected int startZ = 0;
    /**
     * Shared by mining and surface clearing. One fuel item is taken each time this reaches the
     * effective blocks per fuel.
     */
    protected int blocksMinedSinceFuelConsume = 0;
    @Nullable
    protected Direction outputDirection = null;
    @Nullable
    protected BlockPos currentTarget = null;
    protected long totalBlocksMined = 0;
    /**
     * Kept across ticks while breakProgress is above zero, so the same block is finished even if
     * the search would now pick another one.
     */
    @Nullable
    protected BlockPos lockedTarget = null;
    /**
     * A value of -1 means no crack overlay has been sent for the current block yet.
     */
    protected int lastDestroyId = -1;
    protected boolean pendingSurfaceClear = false;
    /**
     * Filled by clearExpandedArea and drained one position per tick by continueSurfaceClear. It is
     * saved and restored with the rest of the state.
     */
    protected final List<BlockPos> pendingClearPositions = new ArrayList<>();

    /**
     * The block state must carry ChestBlock.FACING. Field initialisers have already run at this
     * point, so the grid is laid out with the config default size; the module-based size arrives
     * with loadAdditional.
     */
    public CoalQuarryDiggerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypeInit.COAL_QUARRY_DIGGER_BLOCK_ENTITY.get(), pos, state);
        Direction facing = state.getValue(ChestBlock.FACING);
        resetDiggingPosition(facing);
    }

    /**
     * Resets the stats, then lets each module apply its effect in slot order. It runs on every
     * module change and at the end of loadAdditional.
     */
    protected void recalculateStats() {
        stats.reset();
        for (int i = 0; i < moduleInventory.getSlots(); i++) {
            ItemStack stack = moduleInventory.getStackInSlot(i);
            if (!stack.isEmpty() && stack.getItem() instanceof IQuarryModule module) {
                module.applyEffect(stats, stack);
            }
        }

        // Silk touch blocks fortune
        if (stats.silkTouch) {
            stats.fortuneLevel = 0;
        }

        // Update effective radius and sync to entities if changed
        int newRadius = stats.getEffectiveRadius();
        // The old size is captured before it is overwritten, because clearExpandedArea needs it to
        // tell an expansion from a shrink.
        boolean radiusChanged = this.effectiveRadius != newRadius;
        int oldRadius = this.effectiveRadius;
        this.effectiveRadius = newRadius;

        // If radius changed, reset digging position to recalculate startX/startZ
        if (radiusChanged && facingCached != null) {
            // This recomputes startX and startZ and resets gridIndex and breakProgress. If a load
            // restores the same size the modules give, nothing here runs and the saved position is
            // kept.
            resetDiggingPositionWithRadius(facingCached);
            LOGGER.debug("Radius changed to {}, reset digging position", effectiveRadius);

            // Update border entity with new grid bounds
            if (borderInstalled && level != null && !level.isClientSide) {
                // Look up entity if reference is null
                if (borderEntity == null && borderEntityUUID != null
                        && level instanceof ServerLevel serverLevel) {
                    // The live reference may still be null after a load. The entity is looked up
                    // by its saved UUID before being moved.
                    Entity entity = serverLevel.getEntity(borderEntityUUID);
                    if (entity instanceof QuarryBorderEntity border) {
                        borderEntity = border;
                    }
                }
                if (borderEntity != null) {
                    Direction digDirection = facingCached.getOpposite();
                    Direction right = digDirection.getClockWise();
                    // Uses the same centre formula as spawnBorderEntity, so a resized border sits
                    // exactly where a freshly spawned one would.
                    float centerX = startX + 0.5f + (right.getStepX() + digDirection.getStepX()) * (effectiveRadius - 1) / 2.0f;
                    float centerZ = startZ + 0.5f + (right.getStepZ() + digDirection.getStepZ()) * (effectiveRadius - 1) / 2.0f;
                    borderEntity.setPos(centerX, worldPosition.getY(), centerZ);
                    borderEntity.setGridBounds(startX, startZ, effectiveRadius, facingCached);
                    LOGGER.debug("Updated border entity for new radius: {}", effectiveRadius);
                }
            }

            // Queue clearing of newly expanded area (only if border is already installed)
            if (level != null && !level.isClientSide && borderInstalled) {
                // When the border isn't installed yet, installBorder clears the whole surface
                // later anyway, so nothing is queued here.
                clearExpandedArea(level, oldRadius, effectiveRadius);
            }
        }
    }

    /**
     * Called when radius expands. Queues all non-air, non-bedrock blocks of the
     * new area at the quarry level and one above for clearing, which is spread
     * across ticks and consumes fuel.
     */
    protected void clearExpandedArea(Level level, int oldRadius, int newRadius) {
        // A shrink or an unchanged size queues nothing and leaves any earlier queue untouched.
        if (newRadius <= oldRadius) {
            return; // Not expanding
        }

        Direction digDirection = facingCached.getOpposite();
        Direction right = digDirection.getClockWise();

        // Calculate the four corners of the new area
        int gridSize = newRadius;
        // For example, facing north with the quarry at x 0, z 0 and a size of 7: the start is (3,
        // 1), right is west and dig is south. The corners are (3,1), (-3,1), (3,7) and (-3,7),
        // which gives x from -3 to 3 and z from 1 to 7.
        int extent = gridSize - 1;

        int c0x = startX;
        int c0z = startZ;
        int c1x = startX + (right.getStepX() * extent);
        int c1z = startZ + (right.getStepZ() * extent);
        int c2x = startX + (digDirection.getStepX() * extent);
        int c2z = startZ + (digDirection.getStepZ() * extent);
        int c3x = startX + (right.getStepX() * extent) + (digDirection.getStepX() * extent);
        int c3z = startZ + (right.getStepZ() * extent) + (digDirection.getStepZ() * extent);

        // Get bounding box of the quarry area
        int minX = Math.min(Math.min(c0x, c1x), Math.min(c2x, c3x));
        int maxX = Math.max(Math.max(c0x, c1x), Math.max(c2x, c3x));
        int minZ = Math.min(Math.min(c0z, c1z), Math.min(c2z, c3z));
        int maxZ = Math.max(Math.max(c0z, c1z), Math.max(c2z, c3z));

        // Collect all positions to check
        List<BlockPos> positionsToCheck = new ArrayList<>();
        // The box covers the whole new grid, not just the added ring. Growing from 7 to 9 checks 9
        // × 9 × 2 = 162 positions.
        int y = worldPosition.getY(); // Same level as quarry

        // Check the quarry level and one above
        for (int py = y; py <= y + 1; py++) {
            for (int px = minX; px <= maxX; px++) {
                for (int pz = minZ; pz <= maxZ; pz++) {
                    positionsToCheck.add(new BlockPos(px, py, pz));
                }
            }
        }

        // Filter to only breakable blocks
        List<BlockPos> blocksToBreak = new ArrayList<>();
        for (BlockPos pos : positionsToCheck) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.is(Blocks.BEDROCK)) {
                blocksToBreak.add(pos);
            }
        }

        // Queue blocks for gradual clearing (will consume fuel as processed)
        pendingClearPositions.clear();
        pendingClearPositions.addAll(blocksToBreak);

        // If nothing is breakable, the flag is left as it was. continueSurfaceClear resets it when
        // it finds the queue empty.
        if (!pendingClearPositions.isEmpty()) {
            pendingSurfaceClear = true;
            LOGGER.debug("Queued {} blocks for surface clearing (radius {} -> {})", pendingClearPositions.size(), oldRadius, newRadius);
        }

        setChanged();
    }

    /**
     * Called each tick to process pending surface clearing.
     * Breaks one block at a time and consumes fuel.
     */
    protected void continueSurfaceClear(Level level) {
        // Also corrects a flag left true over an empty queue.
        if (!pendingSurfaceClear || pendingClearPositions.isEmpty()) {
            pendingSurfaceClear = false;
            return;
        }

        ItemStack fuelStack = fuelInventory.getStackInSlot(0);
        int fuelAvailable = fuelStack.getCount();
        // The head position stays queued, so clearing resumes from it once fuel arrives.
        // needsMoreCoal reports this state.
        if (fuelAvailable == 0) {
            return; // Wait for more fuel
        }

        // Process one block per tick
        BlockPos pos = pendingClearPositions.remove(0);
        BlockState state = level.getBlockState(pos);

        // Skip if air or bedrock (may have changed since queuing)
        if (!state.isAir() && !state.is(Blocks.BEDROCK)) {
            // Get drops and handle them
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // Only tick calls this, and only on the server, so the cast holds. These drops skip
            // handleItemDrops, so the void filter and the output side don't apply to surface
            // clearing.
            List<ItemStack> drops = getBlockDrops((ServerLevel) level, pos, state, blockEntity);
            for (ItemStack drop : drops) {
                Block.popResource(level, worldPosition.above(), drop);
            }

            // Remove the block
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAG);

            // Skipped air or bedrock positions don't count toward fuel. Only real breaks do, using
            // the same counter as mining.
            blocksMinedSinceFuelConsume++;

            // Consume fuel
            if (blocksMinedSinceFuelConsume >= stats.getEffectiveBlocksPerFuel()) {
                fuelStack.shrink(1);
                // Writing the shrunk stack back through the handler fires onContentsChanged, which
                // marks the entity dirty.
                fuelInventory.setStackInSlot(0, fuelStack);
                blocksMinedSinceFuelConsume = 0;
            }
        }

        // Check if done
        if (pendingClearPositions.isEmpty()) {
            pendingSurfaceClear = false;
            LOGGER.debug("Surface clearing complete");
        }

        setChanged();
    }

    /**
     * Returns true if surface clearing is waiting for more fuel.
     */
    public boolean needsMoreCoal() {
        // True in exactly the case where continueSurfaceClear returns without progress. Since the
        // fuel slot is empty, the count it checks is zero.
        return pendingSurfaceClear && !pendingClearPositions.isEmpty() && fuelInventory.getStackInSlot(0).isEmpty();
    }

    /**
     * Gets the list of pending clear positions.
     */
    public List<BlockPos> getPendingClearPositions() {
        // Returns the live queue, not a copy, so changes made by a caller change what is cleared.
        return pendingClearPositions;
    }

    public ItemStackHandler getModuleInventory() {
        return moduleInventory;
    }

    public int getEffectiveRadius() {
        return effectiveRadius;
    }

    public QuarryStats getStats() {
        return stats;
    }

    public int getEffectiveTicksPerBlock() {
        return stats.getEffectiveTicksPerBlock();
    }

    protected void resetDiggingPosition(Direction facing) {
        resetDiggingPositionWithRadius(facing);
    }

    /**
     * Example: the quarry at x 0, z 0 faces north, so dig is south (+z) and right is west (-x).
     * With a size of 7, half is 3, so startX = 0 + 0 - (-1 × 3) = 3 and startZ = 0 + 1 = 1. With
     * an even size, say 6, half is still 3, so the grid spans x from 3 to -2 and reaches one block
     * further on the side opposite to right.
     */
    protected void resetDiggingPositionWithRadius(Direction facing) {
        Direction digDirection = facing.getOpposite();
        Direction right = digDirection.getClockWise();

        int halfAreaSize = effectiveRadius / 2;
        // Start one block forward along the dig direction, shifted sideways so the grid is centered
        startX = getBlockPos().getX() + digDirection.getStepX() - (right.getStepX() * halfAreaSize);
        startZ = getBlockPos().getZ() + digDirection.getStepZ() - (right.getStepZ() * halfAreaSize);
        gridIndex = 0;
        breakProgress = 0;
        facingCached = facing;
    }

    /**
     * Fills facingCached from the block state if it is still unset. The digging direction is
     * always the opposite of the facing.
     */
    protected Direction getDiggingDirection() {
        if (facingCached == null) {
            BlockState state = getBlockState();
            facingCached = state.getValue(ChestBlock.FACING);
        }
        return facingCached.getOpposite();
    }

    /**
     * dx moves along right and dz along forward. With start (3, 1), right west and forward south,
     * dx 2 and dz 1 give (1, y, 2).
     */
    protected BlockPos getGridPos(Direction right, Direction forward, int dx, int dz, int y) {
        return new BlockPos(
            startX + (right.getStepX() * dx) + (forward.getStepX() * dz),
            y,
            startZ + (right.getStepZ() * dx) + (forward.getStepZ() * dz)
        );
    }

    /**
     * Even rows run from dx 0 upward and odd rows run back down, so neighbouring indices are
     * neighbouring cells. With size 7, index 6 is (6, 0), 7 is (6, 1) and 9 is (4, 1). Valid
     * indices run from 0 to size² - 1.
     */
    protected int[] getSnakeCoordinates(int idx) {
        int gridSize = effectiveRadius;
        int dz = idx / gridSize;
        int dx;
        if (dz % 2 == 0) {
            dx = idx % gridSize;
        } else {
            dx = gridSize - 1 - (idx % gridSize);
        }
        return new int[]{dx, dz};
    }

    @Nullable
    protected BlockPos findNextBreakableSmart(Level level, Direction right, Direction forward) {
        int minY = level.getMinBuildHeight();
        int maxY = getBlockPos().getY() - 1;
        int gridArea = effectiveRadius * effectiveRadius;
        int startIdx = gridIndex;

        for (int y = maxY; y >= minY; --y) {
            for (int tries = 0; tries < gridArea; ++tries) {
                int idx = (startIdx + tries) % gridArea;
                int[] coords = getSnakeCoordinates(idx);
                int dx = coords[0];
                int dz = coords[1];
                BlockPos target = getGridPos(right, forward, dx, dz, y);
                BlockState state = level.getBlockState(target);
                if (!state.isAir() && !state.is(Blocks.BEDROCK) && state.getFluidState().isEmpty()) {
                    gridIndex = idx;
                    return target;
                }
            }
        }

        return null;
    }

    /**
     * Places the drill centred one block above the quarry. The UUID is stored so the entity can be
     * found again after a reload.
     */
    protected void spawnDrillEntity(Level level) {
        if (level.isClientSide) return;

        drillEntity = new QuarryDrillEntity(EntityTypeInit.QUARRY_DRILL.get(), level);
        drillEntity.setPos(
            worldPosition.getX() + 0.5,
            worldPosition.getY() + 1.0,
            worldPosition.getZ() + 0.5
        );
        drillEntity.setHomePos(worldPosition);
        level.addFreshEntity(drillEntity);
        drillEntityUUID = drillEntity.getUUID();
        LOGGER.debug("Spawned drill entity {} at {}", drillEntityUUID, worldPosition);
    }

    /**
     * facingCached must be set before this runs. Example: start (3, 1), right west, dig south,
     * size 7 gives the centre x = 3.5 + (-1) × 6 / 2 = 0.5 and z = 1.5 + 1 × 6 / 2 = 4.5, which is
     * the middle cell of the grid. Setting the installed flag here is what stops tick from
     * retrying installBorder.
     */
    protected void spawnBorderEntity(Level level) {
        if (level.isClientSide) return;

        // The grid spreads from the start block toward the dig direction and its clockwise side.
        Direction digDirection = facingCached.getOpposite();
        Direction right = digDirection.getClockWise();
        float centerX = startX + 0.5f + (right.getStepX() + digDirection.getStepX()) * (effectiveRadius - 1) / 2.0f;
        float centerZ = startZ + 0.5f + (right.getStepZ() + digDirection.getStepZ()) * (effectiveRadius - 1) / 2.0f;
        borderEntity = new QuarryBorderEntity(EntityTypeInit.QUARRY_BORDER.get(), level);
        borderEntity.setPos(centerX, worldPosition.getY(), centerZ);
        borderEntity.setHomePos(worldPosition);
        borderEntity.setGridBounds(startX, startZ, effectiveRadius, facingCached);
        level.addFreshEntity(borderEntity);
        borderEntityUUID = borderEntity.getUUID();
        borderInstalled = true;
        LOGGER.debug("Spawned border entity {} at grid ({}, {})", borderEntityUUID, startX, startZ);
    }

    /**
     * Clears everything breakable in the grid at the quarry's height and one above, plus the block
     * above the quarry, all at once. It returns false on the client, when already installed, or
     * when the fuel is short. In that case nothing is broken, and tick keeps mining and calls this
     * again on the next tick.
     */
    public boolean installBorder(Level level, @Nullable Player player) {
        if (level.isClientSide || borderInstalled) return false;

        // Calculate the four corners of the quarry area
        Direction digDirection = facingCached.getOpposite();
        Direction right = digDirection.getClockWise();

        int gridSize = effectiveRadius;
        // The corners and bounding box are worked out the same way as in clearExpandedArea. See
        // the example there.
        int extent = gridSize - 1;

        // Four corners of the grid
        int c0x = startX;
        int c0z = startZ;
        int c1x = startX + (right.getStepX() * extent);
        int c1z = startZ + (right.getStepZ() * extent);
        int c2x = startX + (digDirection.getStepX() * extent);
        int c2z = startZ + (digDirection.getStepZ() * extent);
        int c3x = startX + (right.getStepX() * extent) + (digDirection.getStepX() * extent);
        int c3z = startZ + (right.getStepZ() * extent) + (digDirection.getStepZ() * extent);

        // Get bounding box of the quarry area
        int minX = Math.min(Math.min(c0x, c1x), Math.min(c2x, c3x));
        int maxX = Math.max(Math.max(c0x, c1x), Math.max(c2x, c3x));
        int minZ = Math.min(Math.min(c0z, c1z), Math.min(c2z, c3z));
        int maxZ = Math.max(Math.max(c0z, c1z), Math.max(c2z, c3z));

        // Collect all blocks in the quarry area at the same height and one level above
        List<BlockPos> positionsToCheck = new ArrayList<>();
        int y = worldPosition.getY();

        // Check same level
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                positionsToCheck.add(new BlockPos(x, y, z));
            }
        }

        // Check one block above
        int topY = y + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                positionsToCheck.add(new BlockPos(x, topY, z));
            }
        }

        // Also check the position directly above the quarry
        positionsToCheck.add(worldPosition.above());

        // Filter to only breakable blocks (not air, not bedrock)
        List<BlockPos> blocksToBreak = new ArrayList<>();
        for (BlockPos pos : positionsToCheck) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.is(Blocks.BEDROCK)) {
                blocksToBreak.add(pos);
            }
        }

        int blocksToBreakCount = blocksToBreak.size();
        // The cost uses the config's blocks per fuel, not the upgraded value from the stats.
        // Ceiling division: with 50 blocks and a config value of 16, (50 + 15) / 16 = 4. With no
        // blocks the cost is 0, so the border installs even with an empty fuel slot.
        int fuelRequired = (blocksToBreakCount + QuarryConfig.BLOCKS_PER_FUEL - 1) / QuarryConfig.BLOCKS_PER_FUEL; // Ceiling division

        // Check if we have enough fuel
        ItemStack fuelStack = fuelInventory.getStackInSlot(0);
        int fuelAvailable = fuelStack.getCount();

        if (fuelAvailable < fuelRequired) {
            LOGGER.debug("Not enough fuel for border: need {} coal for {} blocks, have {}", fuelRequired, blocksToBreakCount, fuelAvailable);
            return false;
        }

        // Break all the blocks and collect drops
        for (BlockPos pos : blocksToBreak) {
            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = level.getBlockEntity(pos);

            // Get drops and give to player or drop as item entities
            List<ItemStack> drops = getBlockDrops((ServerLevel) level, pos, state, blockEntity);
            for (ItemStack drop : drops) {
                // When no player is given, as from tick, or the player doesn't accept the stack,
                // the stack is popped above the quarry.
                boolean accepted = player != null && player.addItem(drop);
                if (!accepted) {
                    Block.popResource(level, worldPosition.above(), drop);
                }
            }

            // Remove the block
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAG);
        }

        // Consume coal
        if (fuelRequired > 0) {
            // Guarded so an empty fuel stack isn't written back when nothing was charged.
            fuelStack.shrink(fuelRequired);
            fuelInventory.setStackInSlot(0, fuelStack);
            LOGGER.debug("Border installation consumed {} coal for {} blocks", fuelRequired, blocksToBreakCount);
        }

        // Spawn border entity
        spawnBorderEntity(level);
        setChanged();

        return true;
    }

    public void cleanupBorderEntity() {
        // Resolves the entity from its UUID if needed and discards it. The UUID and flag are
        // cleared either way, so a quarry that keeps ticking reinstalls its border and pays for
        // the clearing again.
        if (level == null || level.isClientSide) return;

        if (borderEntity == null && borderEntityUUID != null && level instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(borderEntityUUID);
            if (entity instanceof QuarryBorderEntity border) {
                borderEntity = border;
            }
        }

        if (borderEntity != null) {
            borderEntity.discard();
            borderEntity = null;
            LOGGER.debug("Cleaned up border entity at {}", worldPosition);
        }
        borderEntityUUID = null;
        borderInstalled = false;
    }

    public boolean isBorderInstalled() {
        return borderInstalled;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartZ() {
        return startZ;
    }

    /**
     * Void-filtered drops are removed from the given list first. Each remaining stack is then
     * copied and offered slot by slot to the handler on the output side, carrying the remainder
     * that insertItem returns. Whatever is left pops above the quarry. The neighbour on the
     * digging side lies within the grid's footprint, so it is never used as output.
     */
    protected void handleItemDrops(Level level, List<ItemStack> drops) {
        Direction diggingDirection = getDiggingDirection();

        // Apply Void Filter first
        if (stats.hasVoidFilter) {
            drops.removeIf(drop -> stats.shouldVoid(drop));
        }

        for (ItemStack drop : drops) {
            ItemStack remaining = drop.copy();

            if (outputDirection != null && outputDirection != diggingDirection) {
                BlockPos adjacentPos = getBlockPos().relative(outputDirection);
                IItemHandler handler = level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    adjacentPos,
                    outputDirection.getOpposite()
                );

                if (handler != null) {
                    for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
                        remaining = handler.insertItem(i, remaining, false);
                    }
                }
            }

            if (!remaining.isEmpty()) {
                Block.popResource(level, getBlockPos().above(), remaining);
            }
        }
    }

    /**
     * Builds the loot context around a diamond pickaxe, so blocks that need a proper tool still
     * drop. Silk touch takes precedence, and recalculateStats already zeroes fortune when silk
     * touch is on. The block entity is optional, so plain blocks pass null.
     */
    protected List<ItemStack> getBlockDrops(ServerLevel level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity) {
        // Create a pseudo-tool with the enchantment
        ItemStack tool = new ItemStack(Items.DIAMOND_PICKAXE);
        if (stats.silkTouch) {
            tool.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        } else if (stats.fortuneLevel > 0) {
            tool.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FORTUNE), stats.fortuneLevel);
        }

        LootParams.Builder builder = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
            .withParameter(LootContextParams.TOOL, tool)
            .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);

        return state.getDrops(builder);
    }

    /**
     * Server only. The order matters: pause checks, grid reset, sync, border install, entity
     * recovery, surface clearing, fuel check, then target selection and breaking.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, CoalQuarryDiggerBlockEntity blockEntity) {
        if (level.isClientSide) return;

        // A redstone signal pauses the quarry and drops partial progress. The overlay is cleared
        // before currentTarget is nulled because the clear needs that position. The drill is
        // discarded together with its UUID, so a fresh one spawns when mining resumes.
        if (level.hasNeighborSignal(pos)) {
            blockEntity.breakProgress = 0;
            blockEntity.clearBlockBreakProgress(level);
            blockEntity.currentTarget = null;
            blockEntity.lockedTarget = null;
            if (blockEntity.drillEntity != null) {
                blockEntity.drillEntity.discard();
                blockEntity.drillEntity = null;
                blockEntity.drillEntityUUID = null;
            }
            return;
        }

        Direction facing = state.getValue(ChestBlock.FACING);

        // Reset digging position if facing changed
        if (blockEntity.facingCached == null || blockEntity.facingCached != facing) {
            blockEntity.resetDiggingPosition(facing);
        }

        Direction digDirection = facing.getOpposite();
        Direction right = digDirection.getClockWise();
        // Used to wrap gridIndex after each break or skip.
        int gridArea = blockEntity.effectiveRadius * blockEntity.effectiveRadius;

        blockEntity.syncCounter++;
        if (blockEntity.syncCounter >= SYNC_INTERVAL) {
            blockEntity.syncCounter = 0;
            blockEntity.setChanged();
            level.sendBlockUpdated(pos, state, state, BLOCK_UPDATE_FLAG);
        }

        // Ensure border is installed
        if (!blockEntity.borderInstalled) {
            blockEntity.installBorder(level, null);
        }

        // Ensure drill entity reference is valid
        if (blockEntity.drillEntity == null && blockEntity.drillEntityUUID != null) {
            if (level instanceof ServerLevel serverLevel) {
                Entity entity = serverLevel.getEntity(blockEntity.drillEntityUUID);
                if (entity instanceof QuarryDrillEntity drill) {
                    blockEntity.drillEntity = drill;
                } else if (serverLevel.areEntitiesLoaded(ChunkPos.asLong(pos))) {
                    // Entity not found once the entities here have loaded, clear UUID
                    blockEntity.drillEntityUUID = null;
                }
            }
        }

        // Ensure border entity reference is valid
        if (blockEntity.borderEntity == null && blockEntity.borderEntityUUID != null) {
            if (level instanceof ServerLevel serverLevel) {
                Entity entity = serverLevel.getEntity(blockEntity.borderEntityUUID);
                if (entity instanceof QuarryBorderEntity border) {
                    blockEntity.borderEntity = border;
                } else if (serverLevel.areEntitiesLoaded(ChunkPos.asLong(pos))) {
                    // Entity not found once the entities here have loaded, clear UUID and mark for
                    // re-install
                    blockEntity.borderEntityUUID = null;
                    blockEntity.borderInstalled = false;
                }
            }
        }

        // Continue surface clearing if in progress (after radius expansion)
        if (blockEntity.pendingSurfaceClear) {
            blockEntity.continueSurfaceClear(level);
        }

        // Check if we have fuel
        ItemStack fuelStack = blockEntity.fuelInventory.getStackInSlot(0);
        if (fuelStack.isEmpty()) {
            blockEntity.breakProgress = 0;
            blockEntity.clearBlockBreakProgress(level);
            blockEntity.currentTarget = null;
            blockEntity.lockedTarget = null;
            if (blockEntity.drillEntity != null) {
                blockEntity.drillEntity.discard();
                blockEntity.drillEntity = null;
                blockEntity.drillEntityUUID = null;
            }
            return;
        }

        // If not currently breaking a block, find a new target
        BlockPos target;
        // While breakProgress is still 0, for example because the drill hasn't reached BREAKING
        // yet, the target is searched again each tick. It normally comes back the same because
        // gridIndex hasn't moved.
        if (blockEntity.breakProgress == 0) {
            target = blockEntity.findNextBreakableSmart(level, right, digDirection);
            // Null means nothing is left to mine below the grid, so the drill is removed and the
            // quarry idles.
            if (target == null) {
                blockEntity.clearBlockBreakProgress(level);
                blockEntity.currentTarget = null;
                blockEntity.lockedTarget = null;
                if (blockEntity.drillEntity != null) {
                    blockEntity.drillEntity.discard();
                    blockEntity.drillEntity = null;
                    blockEntity.drillEntityUUID = null;
                }
                return;
            }
            blockEntity.lockedTarget = target;
            blockEntity.currentTarget = target;

            // Spawn drill entity when we first target a block, unless a saved one is still loading
            if (blockEntity.drillEntity == null && blockEntity.drillEntityUUID == null) {
                blockEntity.spawnDrillEntity(level);
            }

            // Set target on drill entity
            if (blockEntity.drillEntity != null) {
                blockEntity.drillEntity.setTargetBlock(target);
            }
        } else {
            target = blockEntity.lockedTarget;
            // Guards against progress left over without a locked target, for example after a load,
            // because lockedTarget isn't saved.
            if (target == null) {
                blockEntity.breakProgress = 0;
                return;
            }
        }

        BlockState targetState = level.getBlockState(target);

        // Check if target became invalid during breaking (became air or liquid)
        if (blockEntity.breakProgress > 0 && (targetState.isAir() || !targetState.getFluidState().isEmpty())) {
            // Block was removed or became invalid during breaking - reset immediately
            if (blockEntity.drillEntity != null) {
                blockEntity.drillEntity.notifyBlockBroken();
            }
            blockEntity.breakProgress = 0;
            blockEntity.clearBlockBreakProgress(level);
            blockEntity.currentTarget = null;
            blockEntity.lockedTarget = null;
            blockEntity.gridIndex = (blockEntity.gridIndex + 1) % gridArea;
            blockEntity.setChanged();
            LOGGER.debug("Target at {} became invalid during breaking, resetting immediately", target);
            return;
        }

        // Check if drill entity is in BREAKING state before progressing
        boolean drillReady = blockEntity.drillEntity != null
            && blockEntity.drillEntity.getDrillState() == QuarryDrillEntity.DrillState.BREAKING;

        if (drillReady) {
            blockEntity.breakProgress++;
        }

        // With 20 ticks per block, the block breaks on the 20th BREAKING tick. Until then the
        // crack overlay is updated and the method returns.
        if (blockEntity.breakProgress < blockEntity.stats.getEffectiveTicksPerBlock()) {
            // Update visual break progress on the block
            blockEntity.updateBlockBreakProgress(level, target);
            blockEntity.setChanged();
            return;
        }

        // Break the block if it is still valid
        boolean isValidTarget = !targetState.isAir()
                && !targetState.is(Blocks.BEDROCK)
                && targetState.getFluidState().isEmpty();

        if (isValidTarget) {
            // Get block entity for the loot context
            BlockEntity targetEntity = level.getBlockEntity(target);

            // Get drops and handle based on output mode
            List<ItemStack> drops = blockEntity.getBlockDrops((ServerLevel) level, target, targetState, targetEntity);
            blockEntity.handleItemDrops(level, drops);

            // Remove the block
            level.setBlock(target, Blocks.AIR.defaultBlockState(), BLOCK_UPDATE_FLAG);

            // Distribute XP to adjacent XP Collectors
            int xpAmount = blockEntity.getXPForBlock(targetState);
            if (xpAmount > 0) {
                blockEntity.distributeXPToCollectors(level, xpAmount);
            }

            blockEntity.totalBlocksMined++;
            blockEntity.blocksMinedSinceFuelConsume++;

            // Consume fuel based on effective blocks per fuel (upgrades increase efficiency)
            if (blockEntity.blocksMinedSinceFuelConsume >= blockEntity.stats.getEffectiveBlocksPerFuel()) {
                fuelStack.shrink(1);
                blockEntity.fuelInventory.setStackInSlot(0, fuelStack);
                blockEntity.blocksMinedSinceFuelConsume = 0;
            }

            // Notify drill entity that block broke
            if (blockEntity.drillEntity != null) {
                blockEntity.drillEntity.notifyBlockBroken();
            }

            blockEntity.breakProgress = 0;
            blockEntity.clearBlockBreakProgress(level);
            blockEntity.currentTarget = null;
            blockEntity.lockedTarget = null;
            blockEntity.gridIndex = (blockEntity.gridIndex + 1) % gridArea;
            blockEntity.setChanged();
            // Pushes the new totals and fuel count to clients right after each break.
            level.sendBlockUpdated(pos, state, state, BLOCK_UPDATE_FLAG);
        } else {
            // Target became invalid - notify drill and reset
            if (blockEntity.drillEntity != null) {
                blockEntity.drillEntity.notifyBlockBroken();
            }

            // Reset break state so we find a new target
            blockEntity.breakProgress = 0;
            blockEntity.clearBlockBreakProgress(level);
            blockEntity.currentTarget = null;
            blockEntity.lockedTarget = null;
            blockEntity.gridIndex = (blockEntity.gridIndex + 1) % gridArea;
            blockEntity.setChanged();
            LOGGER.debug("Target at {} became invalid (air/liquid), resetting state", target);
        }
    }

    /**
     * Example: 10 of 20 ticks gives (10 / 20) × 10 = stage 5. The cap at 9 keeps the stage in the
     * valid range. The id is taken from the first target's hash and reused until
     * clearBlockBreakProgress resets it.
     */
    protected void updateBlockBreakProgress(Level level, BlockPos target) {
        if (level.isClientSide) return;

        // Calculate progress as 0-9 stage (Minecraft uses -1 to 9 for break progress)
        int destroyStage = (int) (((float) breakProgress / stats.getEffectiveTicksPerBlock()) * 10.0f);
        destroyStage = Math.min(destroyStage, 9);

        // Use a consistent ID for this digger's breaking operation
        if (lastDestroyId == -1) {
            lastDestroyId = target.hashCode();
        }

        level.destroyBlockProgress(lastDestroyId, target, destroyStage);
    }

    /**
     * Sends -1 to the current target, so callers clear before forgetting it; always resets the id so
     * the next block gets a new one.
     */
    protected void clearBlockBreakProgress(Level level) {
        if (!level.isClientSide && lastDestroyId != -1) {
            // Send -1 to clear the break progress
            if (currentTarget != null) {
                level.destroyBlockProgress(lastDestroyId, currentTarget, -1);
            }
            lastDestroyId = -1;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider prov) {
        super.saveAdditional(tag, prov);
        // Directions are stored as ordinals, and UUIDs only when present. getUpdateTag reuses this
        // method, so inventories and counters also reach clients.
        tag.put("FuelInventory", fuelInventory.serializeNBT(prov));
        tag.put("ModuleInventory", moduleInventory.serializeNBT(prov));
        tag.putInt("EffectiveRadius", effectiveRadius);
        tag.putInt("BreakProgress", breakProgress);
        tag.putInt("GridIndex", gridIndex);
        tag.putInt("SyncCounter", syncCounter);
        tag.putInt("StartX", startX);
        tag.putInt("StartZ", startZ);
        tag.putInt("BlocksMinedSinceFuel", blocksMinedSinceFuelConsume);
        tag.putLong("TotalBlocksMined", totalBlocksMined);
        if (facingCached != null) {
            tag.putInt("Facing", facingCached.ordinal());
        }
        if (drillEntityUUID != null) {
            tag.putUUID("DrillEntityUUID", drillEntityUUID);
        }
        if (borderEntityUUID != null) {
            tag.putUUID("BorderEntityUUID", borderEntityUUID);
        }
        tag.putBoolean("BorderInstalled", borderInstalled);
        if (outputDirection != null) {
            tag.putInt("OutputDirection", outputDirection.ordinal());
        }
        tag.putBoolean("PendingSurfaceClear", pendingSurfaceClear);
        if (!pendingClearPositions.isEmpty()) {
            ListTag posList = new ListTag();
            // Each queued position is wrapped in its own compound and read back with the same key
            // in loadAdditional.
            for (BlockPos p : pendingClearPositions) {
                CompoundTag entry = new CompoundTag();
                entry.put("", NbtUtils.writeBlockPos(p));
                posList.add(entry);
            }
            tag.put("PendingClearPositions", posList);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider prov) {
        super.loadAdditional(tag, prov);
        fuelInventory.deserializeNBT(prov, tag.getCompound("FuelInventory"));
        if (tag.contains("ModuleInventory")) {
            moduleInventory.deserializeNBT(prov, tag.getCompound("ModuleInventory"));
        }
        if (tag.contains("EffectiveRadius")) {
            effectiveRadius = tag.getInt("EffectiveRadius");
        }
        breakProgress = tag.getInt("BreakProgress");
        gridIndex = tag.getInt("GridIndex");
        syncCounter = tag.getInt("SyncCounter");
        startX = tag.getInt("StartX");
        startZ = tag.getInt("StartZ");
        blocksMinedSinceFuelConsume = tag.getInt("BlocksMinedSinceFuel");
        totalBlocksMined = tag.getLong("TotalBlocksMined");
        if (tag.contains("Facing")) {
            int facingOrdinal = tag.getInt("Facing");
            // Out-of-range ordinals are ignored, and the facing the constructor set is kept.
            if (facingOrdinal >= 0 && facingOrdinal < Direction.values().length) {
                facingCached = Direction.values()[facingOrdinal];
            }
        }
        if (tag.hasUUID("DrillEntityUUID")) {
            drillEntityUUID = tag.getUUID("DrillEntityUUID");
        }
        if (tag.hasUUID("BorderEntityUUID")) {
            borderEntityUUID = tag.getUUID("BorderEntityUUID");
        }
        borderInstalled = tag.getBoolean("BorderInstalled");
        if (tag.contains("OutputDirection")) {
            int dirOrdinal = tag.getInt("OutputDirection");
            if (dirOrdinal >= 0 && dirOrdinal < Direction.values().length) {
                outputDirection = Direction.values()[dirOrdinal];
            }
        }
        pendingSurfaceClear = tag.getBoolean("PendingSurfaceClear");
        pendingClearPositions.clear();
        if (tag.contains("PendingClearPositions")) {
            // Entries that fail to parse are skipped.
            ListTag posList = tag.getList("PendingClearPositions", Tag.TAG_COMPOUND);
            for (int i = 0; i < posList.size(); i++) {
                NbtUtils.readBlockPos(posList.getCompound(i), "")
                    .ifPresent(pendingClearPositions::add);
            }
        }

        // Recalculate stats from modules
        recalculateStats();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider prov) {
        CompoundTag tag = super.getUpdateTag(prov);
        saveAdditional(tag, prov);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider prov) {
        // The client loads the full tag here as well. recalculateStats skips its border and
        // clearing steps because of its client-side checks.
        loadAdditional(tag, prov);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so the client gets the same data as a
        // save.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider prov) {
        super.onDataPacket(connection, pkt, prov);
    }

    public ItemStackHandler getFuelInventory() {
        return fuelInventory;
    }

    public int getBreakProgress() {
        return breakProgress;
    }

    public long getTotalBlocksMined() {
        return totalBlocksMined;
    }

    @Nullable
    public BlockPos getCurrentTarget() {
        return currentTarget;
    }

    @Nullable
    public Direction getOutputDirection() {
        return outputDirection;
    }

    /**
     * Null, or the digging side, sends drops above the quarry. The block update lets clients show
     * the new side.
     */
    public void setOutputDirection(@Nullable Direction direction) {
        this.outputDirection = direction;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), BLOCK_UPDATE_FLAG);
        }
    }

    /**
     * Resolves the drill from its UUID if the reference is missing and discards it. The UUID is
     * always cleared, so a later tick spawns a new drill when it next targets a block.
     */
    public void cleanupDrillEntity() {
        if (level == null || level.isClientSide) return;

        if (drillEntity == null && drillEntityUUID != null && level instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(drillEntityUUID);
            if (entity instanceof QuarryDrillEntity drill) {
                drillEntity = drill;
            }
        }

        if (drillEntity != null) {
            drillEntity.discard();
            drillEntity = null;
            LOGGER.debug("Cleaned up drill entity at {}", worldPosition);
        }
        drillEntityUUID = null;
    }

    /**
     * Clean up all associated entities when the block is removed.
     */
    public void cleanupAllEntities() {
        cleanupDrillEntity();
        cleanupBorderEntity();
    }

    /**
     * Returns the stack in the first slot holding a void filter module, not a copy, or EMPTY. It
     * searches in the same order as getVoidFilterSlotIndex, so both point to the same slot.
     */
    public ItemStack getVoidFilterModuleStack() {
        for (int i = 0; i < MODULE_SLOT_COUNT; i++) {
            ItemStack stack = moduleInventory.getStackInSlot(i);
            if (stack.getItem() instanceof VoidFilterModuleItem) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns -1 when no slot holds a void filter module.
     */
    public int getVoidFilterSlotIndex() {
        for (int i = 0; i < MODULE_SLOT_COUNT; i++) {
            ItemStack stack = moduleInventory.getStackInSlot(i);
            if (stack.getItem() instanceof VoidFilterModuleItem) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calculate XP to drop based on the block type.
     * Values: Coal 0-2, Lapis 2-5, Redstone 1-5, Diamond 3-7, Emerald 3-7,
     * Nether Quartz 2-5, Nether Gold 0-1, Sculk 1, Spawner 15-43
     */
    protected int getXPForBlock(BlockState state) {
        Block block = state.getBlock();

        // Silk touch prevents XP
        if (stats.silkTouch) {
            return 0;
        }

        // Coal ore: 0-2 XP
        if (block == Blocks.COAL_ORE || block == Blocks.DEEPSLATE_COAL_ORE) {
            return level.random.nextInt(3);
        }
        // Lapis ore: 2-5 XP
        if (block == Blocks.LAPIS_ORE || block == Blocks.DEEPSLATE_LAPIS_ORE) {
            return 2 + level.random.nextInt(4);
        }
        // Diamond ore: 3-7 XP
        if (block == Blocks.DIAMOND_ORE || block == Blocks.DEEPSLATE_DIAMOND_ORE) {
            return 3 + level.random.nextInt(5);
        }
        // Emerald ore: 3-7 XP
        if (block == Blocks.EMERALD_ORE || block == Blocks.DEEPSLATE_EMERALD_ORE) {
            return 3 + level.random.nextInt(5);
        }
        // Redstone ore: 1-5 XP
        if (block == Blocks.REDSTONE_ORE || block == Blocks.DEEPSLATE_REDSTONE_ORE) {
            return 1 + level.random.nextInt(5);
        }
        // Nether Quartz ore: 2-5 XP
        if (block == Blocks.NETHER_QUARTZ_ORE) {
            return 2 + level.random.nextInt(4);
        }
        // Nether Gold ore: 0-1 XP
        if (block == Blocks.NETHER_GOLD_ORE) {
            return level.random.nextInt(2);
        }
        // Sculk blocks: 1 XP
        if (block == Blocks.SCULK || block == Blocks.SCULK_CATALYST ||
            block == Blocks.SCULK_SENSOR || block == Blocks.SCULK_SHRIEKER) {
            return 1;
        }
        // Spawner: 15-43 XP
        if (block == Blocks.SPAWNER) {
            return 15 + level.random.nextInt(29);
        }

        return 0;
    }

    /**
     * Distribute XP to adjacent XP Collector blocks.
     */
    protected void distributeXPToCollectors(Level level, int xp) {
        if (xp <= 0) return;

        // Check all 6 directions for XP Collectors
        for (Direction dir : Direction.values()) {
            BlockPos adjacentPos = worldPosition.relative(dir);
            BlockEntity be = level.getBlockEntity(adjacentPos);
            if (be instanceof XPCollectorBlockEntity collector) {
                int added = collector.addXP(xp);
                if (added > 0) {
                    LOGGER.debug("Distributed {} XP to collector at {}", added, adjacentPos);
                    return; // Only give to first accepting collector
                }
            }
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.coalquarry.coal_quarry_digger");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new CoalQuarryDiggerMenu(id, inv, worldPosition);
    }

}
