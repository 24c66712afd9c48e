package com.quariza.coalquarry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Container menu for the Void Filter GUI.
 * Allows selecting which items should be voided (blacklist) or kept (whitelist).
 */
public class VoidFilterMenu extends AbstractContainerMenu {

    private final Player player;
    private ItemStack filterStack;
    @Nullable
    private final InteractionHand hand; // For standalone item context
    @Nullable
    private final BlockPos quarryPos; // For quarry slot context
    private final int slotIndex;      // For quarry slot context

    // Filter data (local copy, synced to ItemStack)
    private final List<Item> filterItems = new ArrayList<>();
    /**
     * Initial value only; the constructor replaces it when the stack holds a VoidFilterModuleItem.
     */
    private boolean isBlacklist = true;
    private final int maxSlots;

    private final DataSlot blacklistSlot;
    private final DataSlot filterCountSlot;

    /**
     * Constructor for standalone item context (held in hand).
     */
    public VoidFilterMenu(int containerId, Inventory playerInventory, ItemStack filterStack, InteractionHand hand) {
        this(containerId, playerInventory, filterStack, hand, null, -1);
    }

    /**
     * Constructor for quarry slot context.
     */
    public VoidFilterMenu(int containerId, Inventory playerInventory, ItemStack filterStack, BlockPos quarryPos, int slotIndex) {
        this(containerId, playerInventory, filterStack, null, quarryPos, slotIndex);
    }

    /**
     * Internal constructor.
     */
    private VoidFilterMenu(int containerId, Inventory playerInventory, ItemStack filterStack,
                           @Nullable InteractionHand hand, @Nullable BlockPos quarryPos, int slotIndex) {
        super(MenuTypeInit.VOID_FILTER_MENU.get(), containerId);

        this.player = playerInventory.player;
        this.filterStack = filterStack;
        this.hand = hand;
        this.quarryPos = quarryPos;
        this.slotIndex = slotIndex;

        // Get max slots from the filter item
        if (filterStack.getItem() instanceof VoidFilterModuleItem module) {
            this.maxSlots = module.getMaxFilterSlots();
            // The list keeps the stored order, so both sides show the same item in each slot.
            this.filterItems.addAll(module.getFilterItemsList(filterStack));
            this.isBlacklist = module.isBlacklist(filterStack);
        } else {
            // For a stack that is not a filter, the list starts empty. saveToStack then never
            // writes anything, because it checks the item type.
            this.maxSlots = 9;
        }

        // Add player inventory slots
        int playerInvY = 80;
        // Menu slots 0..26 map to main inventory indices 9..35 on an 18-pixel grid. Slots 27..35
        // are the hotbar, indices 0..8.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, playerInvY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // The hotbar sits 58 px below the first row: three rows of 18 (54) plus a 4-pixel gap.
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, playerInvY + 58));
        }

        // Data slots for syncing mode and filter info
        this.blacklistSlot = new DataSlot() {
            @Override
            public int get() {
                return isBlacklist ? 1 : 0;
            }

            @Override
            public void set(int value) {
                isBlacklist = value == 1;
            }
        };

        // Only the count is synced. The client's own item list is not changed by this slot.
        this.filterCountSlot = new DataSlot() {
            @Override
            public int get() {
                return filterItems.size();
            }

            @Override
            public void set(int value) {
                // Count is derived from the filter list; nothing to store
            }
        };

        this.addDataSlot(this.blacklistSlot);
        this.addDataSlot(this.filterCountSlot);
    }

    /**
     * Toggle an item in the filter list.
     */
    public void toggleFilterItem(Item item) {
        // Removes by item, not by index. Every add path checks contains first, so the list never
        // holds duplicates.
        if (filterItems.contains(item)) {
            filterItems.remove(item);
        } else if (filterItems.size() < maxSlots) {
            filterItems.add(item);
        }
        saveToStack();
    }

    /**
     * Remove an item at a specific slot index.
     */
    public void removeFilterItem(int index) {
        if (index >= 0 && index < filterItems.size()) {
            filterItems.remove(index);
            saveToStack();
        }
    }

    /**
     * Toggle between whitelist and blacklist mode.
     */
    public void toggleMode() {
        isBlacklist = !isBlacklist;
        saveToStack();
    }

    /**
     * Clear all filter items.
     */
    public void clearFilter() {
        filterItems.clear();
        saveToStack();
    }

    /**
     * The screen's buttons, run on both sides of the menu: 0 toggles the mode, 1 clears the filter,
     * and 2 and up remove the filter item at id - 2.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == 0) {
            toggleMode();
        } else if (id == 1) {
            clearFilter();
        } else {
            removeFilterItem(id - 2);
        }
        return true;
    }

    /**
     * Reset to default blacklist.
     */
    public void resetToDefault() {
        if (filterStack.getItem() instanceof VoidFilterModuleItem module) {
            // Wipes the stack's custom data, then reloads, so the list becomes the four default
            // items and the mode becomes blacklist.
            module.resetToDefault(filterStack);
            filterItems.clear();
            filterItems.addAll(module.getFilterItemsList(filterStack));
            isBlacklist = true;
        }
    }

    /**
     * Save current filter state to the ItemStack.
     */
    private void saveToStack() {
        if (filterStack.getItem() instanceof VoidFilterModuleItem module) {
            // Stored in the list order shown in the menu.
            module.setFilterItems(filterStack, new LinkedHashSet<>(filterItems));
            module.setBlacklist(filterStack, isBlacklist);

            // If in quarry context, also update the quarry's inventory
            if (quarryPos != null && slotIndex >= 0 && !player.level().isClientSide) {
                BlockEntity be = player.level().getBlockEntity(quarryPos);
                if (be instanceof CoalQuarryDiggerBlockEntity quarry) {
                    // Puts the edited stack back into the module slot the menu was opened from.
                    quarry.getModuleInventory().setStackInSlot(slotIndex, filterStack);
                }
            }
        }
    }

    public List<Item> getFilterItems() {
        return filterItems;
    }

    public boolean isBlacklist() {
        return isBlacklist;
    }

    public int getMaxSlots() {
        return maxSlots;
    }

    public ItemStack getFilterStack() {
        return filterStack;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click never moves items. It only adds the clicked item type to the filter.
        // Returning EMPTY ends the shift-click loop.
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            // Add item to filter
            if (!filterItems.contains(stack.getItem()) && filterItems.size() < maxSlots) {
                filterItems.add(stack.getItem());
                saveToStack();
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Quarry context closes when the chunk unloads, when the block is no longer a quarry, when
        // it has no void filter slot, or when the player is beyond 8 blocks.
        if (quarryPos != null) {
            // Quarry context: check if player is still near quarry and filter is in slot
            if (!player.level().isLoaded(quarryPos)) {
                return false;
            }
            BlockEntity be = player.level().getBlockEntity(quarryPos);
            if (be instanceof CoalQuarryDiggerBlockEntity quarry) {
                return quarry.getVoidFilterSlotIndex() >= 0
                    && player.distanceToSqr(quarryPos.getX() + 0.5, quarryPos.getY() + 0.5, quarryPos.getZ() + 0.5) <= 64.0;
            }
            return false;
        }
        if (hand != null) {
            // Hand context: check if player is still holding the item
            ItemStack heldItem = player.getItemInHand(hand);
            // A stack of the same item type also counts, so swapping in another filter item keeps
            // the menu open.
            return heldItem == filterStack || ItemStack.isSameItem(heldItem, filterStack);
        }
        return false;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Handle clicks on the player inventory to add items to filter
        if (slotId >= 0 && slotId < this.slots.size()) {
            Slot slot = this.slots.get(slotId);
            if (slot != null && slot.hasItem()) {
                ItemStack stack = slot.getItem();
                Item item = stack.getItem();

                // Toggle item in filter
                if (filterItems.contains(item)) {
                    filterItems.remove(item);
                } else if (filterItems.size() < maxSlots) {
                    filterItems.add(item);
                }
                saveToStack();
                return;
            }
        }
        super.clicked(slotId, button, clickType, player);
    }
}
