/*
 * Defines the XP collector block: its entity ticks on the server through the shared serverTicker.
 * A right click with a glass bottle goes to the entity's tryFillBottle and ends there, while any
 * other click falls through to useWithoutItem, which opens the collector's menu on the server.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
 * Stores XP from an adjacent quarry. A glass bottle used on it is filled at once; otherwise it
 * opens its menu.
 */
public class XPCollectorBlock extends Block implements EntityBlock {

    public XPCollectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new XPCollectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return CoalQuarryDiggerBlock.serverTicker(level, type, BlockEntityTypeInit.XP_COLLECTOR_BLOCK_ENTITY.get(),
                XPCollectorBlockEntity::tick);
    }

    /**
     * A held glass bottle never opens the menu: it is filled, or nothing happens when less than one
     * bottle of XP is stored.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        // Any other item passes to the default interaction, so useWithoutItem runs and the menu
        // opens even with that item in hand.
        if (!stack.is(Items.GLASS_BOTTLE)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // On the client the level check fails at once; on the server tryFillBottle does the fill
        // and reports whether it happened.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof XPCollectorBlockEntity collector
                && collector.tryFillBottle(player, hand)) {
            // CONSUME marks the use as handled on the server.
            return ItemInteractionResult.CONSUME;
        }
        // SKIP_DEFAULT_BLOCK_INTERACTION keeps useWithoutItem from running, so a bottle never
        // opens the menu, neither on the client nor after a fill that did not happen.
        return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof XPCollectorBlockEntity collector) {
            // The collector entity is the menu provider; the position goes with the opening so the
            // client-side menu can find the same entity.
            serverPlayer.openMenu(collector, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
