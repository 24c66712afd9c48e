/*
 * Server and client each build this container for a digger at a given position, and both sides
 * resolve the block entity from their own level. The constructor adds the slots in a fixed order
 * so that menu indices match the constants below. It then adds nine data slots, also in a fixed
 * order, whose get methods read the block entity or QuarryConfig. The screen reads these values
 * back through the accessor methods. quickMoveStack uses the slot index ranges to route
 * shift-clicks between the machine and the player's inventory.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for the Coal Quarry Digger GUI.
 * Slots: 0 = fuel, 1-6 = module slots, 7-42 = player inventory + hotbar.
 * Synced ints: fuel count, fuel capacity, dig radius, ticks per block, blocks per fuel, break progress,
 * output direction, effective radius, needs-more-coal flag.
 */
public class CoalQuarryDiggerMenu extends AbstractContainerMenu {

    public final CoalQuarryDiggerBlockEntity be;
    private final ContainerLevelAccess access;

    // Synced data slots
    private final DataSlot fuelCountSlot;
    private final DataSlot fuelCapacitySlot;
    private final DataSlot digRadiusSlot;
    private final DataSlot ticksPerBlockSlot;
    private final DataSlot blocksPerFuelSlot;
    private final DataSlot breakProgressSlot;
    private final DataSlot outputDirectionSlot;
    private final DataSlot effectiveRadiusSlot;
    private final DataSlot needsMoreCoalSlot;

    // Slot index constants
    public static final int FUEL_SLOT = 0;
    public static final int MODULE_SLOT_START = 1;
    public static final int MODULE_SLOT_END = 7;
    public static final int PLAYER_INV_START = 7;
    public static final int PLAYER_INV_END = 43;

    /**
     * Throws if the position does not hold a digger block entity on this side, for example when
     * the block was removed before the menu opened.
     */
    public CoalQuarryDiggerMenu(int containerId, Inventory playerInv, BlockPos pos) {
        super(MenuTypeInit.COAL_QUARRY_DIGGER_MENU.get(), containerId);
        this.access = ContainerLevelAccess.create(playerInv.player.level(), pos);

        BlockEntity te = playerInv.player.level().getBlockEntity(pos);
        if (!(te instanceof CoalQuarryDiggerBlockEntity tile)) {
            throw new IllegalStateException("Wrong BlockEntity!");
        }
        this.be = tile;

        // Fuel slot
        this.addSlot(new SlotItemHandler(be.getFuelInventory(), FUEL_SLOT, 80, 35));

        // Module slots (3x2 grid)
        int moduleStartX = 8;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                // The loop maps the 3x2 grid to module inventory indices 0 to 5, which become menu
                // slots 1 to 6. For row 1, col 2: index 5, x = 8 + 36 = 44, y = 44.
                int slotIndex = row * 3 + col;
                int x = moduleStartX + col * 18;
                int y = (row == 0) ? 26 : 44;
                this.addSlot(new SlotItemHandler(be.getModuleInventory(), slotIndex, x, y));
            }
        }

        // Player inventory (slots 9-35)
        int playerInvY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 are the three main rows. Row 0, col 0 is index
                // 9 at (8, 84), and the rows sit at y 84, 102 and 120.
                this.addSlot(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, playerInvY + row * 18));
            }
        }
        // Hotbar (slots 0-8 of player inv)
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 sit 58 pixels below the top inventory row, at y 142, so they
            // end up as menu slots 34 to 42.
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, playerInvY + 58));
        }

        // Synced data slots, read live from the block entity
        this.fuelCountSlot = new DataSlot() {
            // Each set is empty, so values pushed from the server are not stored, and get always
            // reads the local block entity or config directly.
            @Override public int get() { return be.getFuelInventory().getStackInSlot(FUEL_SLOT).getCount(); }
            @Override public void set(int value) {}
        };
        this.fuelCapacitySlot = new DataSlot() {
            @Override public int get() { return QuarryConfig.FUEL_CAPACITY; }
            @Override public void set(int value) {}
        };
        this.digRadiusSlot = new DataSlot() {
            // The dig radius slot and the effective radius slot both return getEffectiveRadius, so
            // getDigRadius and getEffectiveRadius give the same value.
            @Override public int get() { return be.getEffectiveRadius(); }
            @Override public void set(int value) {}
        };
        this.effectiveRadiusSlot = new DataSlot() {
            @Override public int get() { return be.getEffectiveRadius(); }
            @Override public void set(int value) {}
        };
        this.ticksPerBlockSlot = new DataSlot() {
            @Override public int get() { return be.getEffectiveTicksPerBlock(); }
            @Override public void set(int value) {}
        };
        this.blocksPerFuelSlot = new DataSlot() {
            @Override public int get() { return QuarryConfig.BLOCKS_PER_FUEL; }
            @Override public void set(int value) {}
        };
        this.breakProgressSlot = new DataSlot() {
            @Override public int get() { return be.getBreakProgress(); }
            @Override public void set(int value) {}
        };
        this.outputDirectionSlot = new DataSlot() {
            @Override public int get() {
                Direction dir = be.getOutputDirection();
                // A missing output direction is encoded as -1. Otherwise the value is the enum
                // ordinal, for example NORTH is 2.
                return dir == null ? -1 : dir.ordinal();
            }
            @Override public void set(int value) {}
        };
        this.needsMoreCoalSlot = new DataSlot() {
            @Override public int get() { return be.needsMoreCoal() ? 1 : 0; }
            @Override public void set(int value) {}
        };

        // Registration order sets each data slot's index, so both sides must add them in the same
        // sequence. Note that effective radius comes after output direction here, not in field
        // order.
        this.addDataSlot(this.fuelCountSlot);
        this.addDataSlot(this.fuelCapacitySlot);
        this.addDataSlot(this.digRadiusSlot);
        this.addDataSlot(this.ticksPerBlockSlot);
        this.addDataSlot(this.blocksPerFuelSlot);
        this.addDataSlot(this.breakProgressSlot);
        this.addDataSlot(this.outputDirectionSlot);
        this.addDataSlot(this.effectiveRadiusSlot);
        this.addDataSlot(this.needsMoreCoalSlot);
    }

    public int getEffectiveRadius() { return effectiveRadiusSlot.get(); }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack slotStack = slot.getItem();
            result = slotStack.copy();

            // Machine slots, meaning fuel and modules, are emptied into the player range in
            // reverse order, so the hotbar end is filled first.
            if (slotIndex == FUEL_SLOT) {
                // fuel -> player inv
                if (!this.moveItemStackTo(slotStack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex >= MODULE_SLOT_START && slotIndex < MODULE_SLOT_END) {
                // module -> player inv
                if (!this.moveItemStackTo(slotStack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // player inv -> module slots or fuel
                if (slotStack.getItem() instanceof IQuarryModule) {
                    // Module items go only to the module slots. Every other item from the player
                    // inventory is offered to the single fuel slot, where the item handler decides
                    // what it accepts.
                    if (!this.moveItemStackTo(slotStack, MODULE_SLOT_START, MODULE_SLOT_END, false)) {
                        return ItemStack.EMPTY;
                    }
                } else {
                    if (!this.moveItemStackTo(slotStack, FUEL_SLOT, FUEL_SLOT + 1, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            }

            // A fully moved stack leaves the source slot cleared. A partial move only marks the
            // slot as changed.
            if (slotStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // If the count did not change, nothing moved. Returning EMPTY stops the repeated
            // shift-click loop, while returning the copy lets it continue.
            if (slotStack.getCount() == result.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, slotStack);
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Checks that the digger block still stands at the position and that the player is still
        // close enough to use it.
        return stillValid(access, player, CoalQuarryMod.COAL_QUARRY_DIGGER_BLOCK.get());
    }

    // === Accessors (from synced data) ===

    public int getFuelStored() { return fuelCountSlot.get(); }
    public int getFuelCapacity() { return fuelCapacitySlot.get(); }
    public int getDigRadius() { return digRadiusSlot.get(); }
    public int getTicksPerBlock() { return ticksPerBlockSlot.get(); }
    public int getBlocksPerFuel() { return blocksPerFuelSlot.get(); }
    public int getBreakProgress() { return breakProgressSlot.get(); }
    /**
     * The machine counts as active only while its break progress is above zero.
     */
    public boolean isActive() { return breakProgressSlot.get() > 0; }
    @Nullable
    public Direction getOutputDirection() {
        int ordinal = outputDirectionSlot.get();
        // Any value outside the enum's range, including the -1 sentinel, maps to null.
        if (ordinal < 0 || ordinal >= Direction.values().length) return null;
        return Direction.values()[ordinal];
    }

    public boolean needsMoreCoal() {
        // The flag is encoded as 1 for true and 0 for false.
        return needsMoreCoalSlot.get() == 1;
    }
}
