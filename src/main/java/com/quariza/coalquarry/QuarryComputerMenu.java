/*
 * Provides a container menu without item slots that binds to the computer block entity at a given
 * position, on both the server and the client. It stays valid while the player is still in reach
 * of that computer block. syncToClients in the block entity finds open menus through the public be
 * field.
 */
package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

public class QuarryComputerMenu extends AbstractContainerMenu {
    public final QuarryComputerBlockEntity be;
    private final ContainerLevelAccess access;

    public QuarryComputerMenu(int id, Inventory inv, BlockPos pos) {
        super(MenuTypeInit.QUARRY_COMPUTER_MENU.get(), id);
        this.access = ContainerLevelAccess.create(inv.player.level(), pos);

        // Fails loudly when the entity at the position is not a computer, for example if the block
        // was replaced before the menu was built.
        var te = inv.player.level().getBlockEntity(pos);
        if (!(te instanceof QuarryComputerBlockEntity computer)) {
            throw new IllegalStateException("Wrong BlockEntity type at " + pos);
        }
        this.be = computer;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // The menu has no slots, so shift-clicking never moves an item.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the computer block is still at the position and the player is within
        // interaction range of it.
        return stillValid(access, player, CoalQuarryMod.QUARRY_COMPUTER_BLOCK.get());
    }

    public List<String> getOutputBuffer() {
        // Returns the block entity's live list, not a copy.
        return be.getOutputBuffer();
    }
}
