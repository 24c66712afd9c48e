package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu provider for the Void Filter GUI.
 */
public class VoidFilterMenuProvider implements MenuProvider {

    /**
     * Exactly one of hand and quarryPos is non-null, depending on which constructor was used.
     */
    private final ItemStack filterStack;
    @Nullable
    private final InteractionHand hand; // For standalone item (held in hand)
    @Nullable
    private final BlockPos quarryPos; // For quarry slot context
    private final int slotIndex; // For quarry slot context

    /**
     * Constructor for standalone item context (held in hand).
     */
    public VoidFilterMenuProvider(ItemStack filterStack, InteractionHand hand) {
        this.filterStack = filterStack;
        this.hand = hand;
        this.quarryPos = null;
        this.slotIndex = -1;
    }

    /**
     * Constructor for quarry slot context.
     */
    public VoidFilterMenuProvider(ItemStack filterStack, BlockPos quarryPos, int slotIndex) {
        this.filterStack = filterStack;
        this.hand = null;
        this.quarryPos = quarryPos;
        this.slotIndex = slotIndex;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("gui.coalquarry.void_filter");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Quarry context is checked before hand context. The two public constructors never leave
        // both fields null, so the final null is not reached through them.
        if (quarryPos != null) {
            // Quarry context
            return new VoidFilterMenu(containerId, playerInventory, filterStack, quarryPos, slotIndex);
        } else if (hand != null) {
            // Standalone context (held in hand)
            return new VoidFilterMenu(containerId, playerInventory, filterStack, hand);
        }
        return null;
    }

    /**
     * Write extra data to the menu.
     * Format: byte (0=hand, 1=quarry), then either int (hand ordinal) or BlockPos + int (slot)
     */
    public void writeExtraData(FriendlyByteBuf buf) {
        if (quarryPos != null) {
            buf.writeByte(1); // quarry context
            buf.writeBlockPos(quarryPos);
            // The slot index is written as a full int, so -1 and large indices both round-trip.
            buf.writeInt(slotIndex);
        } else if (hand != null) {
            buf.writeByte(0); // hand context
            // The ordinal is 0 for MAIN_HAND and 1 for OFF_HAND.
            buf.writeInt(hand.ordinal());
        }
    }

    /**
     * Open the Void Filter GUI for a player (held in hand).
     */
    public static void open(ServerPlayer player, ItemStack filterStack, InteractionHand hand) {
        VoidFilterMenuProvider provider = new VoidFilterMenuProvider(filterStack, hand);
        // The provider writes the extra data, and the same data is sent to the client to build its
        // copy of the menu.
        player.openMenu(provider, buf -> provider.writeExtraData(buf));
    }

    /**
     * Open the Void Filter GUI for a player (from quarry slot).
     */
    public static void openFromQuarry(ServerPlayer player, ItemStack filterStack, BlockPos quarryPos, int slotIndex) {
        VoidFilterMenuProvider provider = new VoidFilterMenuProvider(filterStack, quarryPos, slotIndex);
        player.openMenu(provider, buf -> provider.writeExtraData(buf));
    }
}
