/*
 * Defines the quarry block: it keeps a horizontal facing set at placement, creates the quarry
 * block entity, opens that entity's menu on a server-side right click, and has the entity clean up
 * its drill and border entities when a different block replaces it. Ticking goes through
 * serverTicker, a helper the computer and XP collector blocks also call. It returns the entity's
 * static tick method only on the server and only for the expected entity type.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The quarry block. It faces the player who places it, so it digs the square on their far side.
 */
public class CoalQuarryDiggerBlock extends Block implements EntityBlock {

    public CoalQuarryDiggerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Borrows the chest's horizontal FACING property; it must be registered here, or the
        // setValue call in getStateForPlacement would throw.
        builder.add(ChestBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the placer's horizontal look direction: a player looking north places
        // the block facing south.
        return defaultBlockState().setValue(ChestBlock.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoalQuarryDiggerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, BlockEntityTypeInit.COAL_QUARRY_DIGGER_BLOCK_ENTITY.get(), CoalQuarryDiggerBlockEntity::tick);
    }

    /**
     * The menu reads the block position from the extra data.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server opens the menu, and only if the position still holds a quarry entity;
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof CoalQuarryDiggerBlockEntity quarry) {
            serverPlayer.openMenu(quarry, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Removing the block takes its drill and border entities with it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // onRemove also runs when only the state changes, such as the facing, so cleanup is
        // limited to a different block taking the place; the entity is fetched before
        // super.onRemove, which removes it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CoalQuarryDiggerBlockEntity quarry) {
            quarry.cleanupAllEntities();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The ticker for the mod's block entities: server side only, and only for the expected type.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity, E extends BlockEntity> BlockEntityTicker<T> serverTicker(
            Level level, BlockEntityType<T> type, BlockEntityType<E> expected, BlockEntityTicker<? super E> ticker) {
        // The unchecked cast holds because type equals expected, making T and E the same entity
        // type; returning null is how the client and every other type get no ticker.
        return level.isClientSide || type != expected ? null : (BlockEntityTicker<T>) ticker;
    }
}
