/*
 * Container menu for the collector, built on both sides from a block position: it finds the
 * collector entity there and puts the entity's input and output bottle slots ahead of the player's
 * 36 inventory slots. Stored XP is synced through one data slot that reads the entity on each
 * call. quickMoveStack shifts stacks between the two groups, and stillValid ties the menu to the
 * collector block at the saved position.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu for the XP Collector GUI.
 * Slots: 0 = glass bottles in, 1 = experience bottles out, 2-37 = player inventory + hotbar.
 * Synced int: stored XP.
 */
public class XPCollectorMenu extends AbstractContainerMenu {

    public final XPCollectorBlockEntity be;
    private final ContainerLevelAccess access;
    private final DataSlot storedXPSlot;

    /**
     * Indexes into this.slots, which follow addSlot order; PLAYER_INV_END is exclusive: 2 + 27
     * main + 9 hotbar = 38.
     */
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int PLAYER_INV_START = 2;
    public static final int PLAYER_INV_END = 38;

    public XPCollectorMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(MenuTypeInit.XP_COLLECTOR_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        BlockEntity te = playerInv.player.level().getBlockEntity(pos);
        // The lookup uses the player's own level, so on the client the collector entity must
        // already exist there or the menu cannot be built.
        if (!(te instanceof XPCollectorBlockEntity tile)) {
            throw new IllegalStateException("Wrong BlockEntity!");
        }
        this.be = tile;

        // Both slots write straight into the entity's handler, so any insertion rules that handler
        // has apply here too.
        this.addSlot(new SlotItemHandler(be.getBottleInventory(), XPCollectorBlockEntity.SLOT_INPUT, 56, 35));
        this.addSlot(new SlotItemHandler(be.getBottleInventory(), XPCollectorBlockEntity.SLOT_OUTPUT, 116, 35));

        int playerInvY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indexes 9 to 35 form the main grid: row 1, column 2 is index 2
                // + 9 + 9 = 20, drawn at x 44, y 102.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, playerInvY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Indexes 0 to 8 are the hotbar, 58 pixels below the grid top, which leaves 4 pixels
            // after the third row's 18-pixel band.
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, playerInvY + 58));
        }

        // Read live from the block entity, like the digger menu's data slots
        this.storedXPSlot = new DataSlot() {
            @Override public int get() { return be.getStoredXP(); }
            // The empty set drops values synced from the server, so on the client get keeps
            // reading the client's own entity.
            @Override public void set(int value) {}
        };
        this.addDataSlot(this.storedXPSlot);
    }

    public int getStoredXP() { return storedXPSlot.get(); }
    public int getMaxXP() { return be.getMaxXP(); }

    /**
     * Bottle slots go to the player inventory; glass bottles from the inventory go to the input slot.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            result = slotStack.copy();

            if (slotIndex < PLAYER_INV_START) {
                // From a bottle slot into the player slots; the true flag fills from index 37
                // backwards, so the hotbar comes first.
                if (!this.moveItemStackTo(slotStack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!slotStack.is(Items.GLASS_BOTTLE)
                    || !this.moveItemStackTo(slotStack, INPUT_SLOT, INPUT_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }

            if (slotStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // Nothing moved: EMPTY ends the shift-click; otherwise the copy taken before the move
            // is returned.
            if (slotStack.getCount() == result.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, slotStack);
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Keeps the menu open only while the saved position still holds the collector block and
        // the player is within reach of it.
        return stillValid(access, player, CoalQuarryMod.XP_COLLECTOR_BLOCK.get());
    }
}
