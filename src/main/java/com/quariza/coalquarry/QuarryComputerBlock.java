/*
 * Defines the computer block: its entity ticks on the server through the digger block's shared
 * serverTicker, and a server-side right click opens the terminal menu and then pushes the stored
 * output to the player who opened it.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The terminal block. It ticks for monitor mode and opens the terminal screen.
 */
public class QuarryComputerBlock extends Block implements EntityBlock {

    public QuarryComputerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuarryComputerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // With the digger's helper, no ticker runs on the client or for any other entity type.
        return CoalQuarryDiggerBlock.serverTicker(level, type, BlockEntityTypeInit.QUARRY_COMPUTER_BLOCK_ENTITY.get(),
                QuarryComputerBlockEntity::tick);
    }

    /**
     * Opens the terminal, then sends it the history so far.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof QuarryComputerBlockEntity computer) {
            serverPlayer.openMenu(computer, pos);
            // Goes only to this player, and only after openMenu, so the history lands in the
            // terminal just opened.
            computer.sendInitialOutput(serverPlayer);
        }
        // sidedSuccess gives SUCCESS on the client so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
