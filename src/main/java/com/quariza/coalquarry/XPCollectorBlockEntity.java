package com.quariza.coalquarry;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Block entity for the XP Collector.
 * This block entity handles bottle filling and stores gathered XP.
 */
public class XPCollectorBlockEntity extends BlockEntity implements MenuProvider {

    private static final Logger LOGGER = LogUtils.getLogger();

    // Maximum XP the collector can store
    public static final int MAX_XP = 1000;

    // XP points consumed per experience bottle
    public static final int XP_PER_BOTTLE = 7;

    // Current stored XP
    private int storedXP = 0;

    // Sync timer for client updates
    private int syncCounter = 0;
    private static final int SYNC_INTERVAL = 20; // Sync every second

    // Bottle inventory slots
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;

    /**
     * Two slots, glass bottles in and experience bottles out. Any change marks the block entity
     * dirty so the contents are saved.
     */
    protected final ItemStackHandler bottleInventory = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            XPCollectorBlockEntity.this.setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // This restricts inserts made through the handler. setStackInSlot does not consult it,
            // so processBottles writes the output slot directly.
            if (slot == SLOT_INPUT) {
                return stack.is(Items.GLASS_BOTTLE);
            } else if (slot == SLOT_OUTPUT) {
                return stack.is(Items.EXPERIENCE_BOTTLE);
            }
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }
    };

    public XPCollectorBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityTypeInit.XP_COLLECTOR_BLOCK_ENTITY.get(), pos, blockState);
    }

    /**
     * Server tick - syncs client and processes bottle filling
     */
    public static void tick(Level level, BlockPos pos, BlockState state, XPCollectorBlockEntity blockEntity) {
        // Only the server changes XP and bottles; clients receive the result through block update
        // packets.
        if (level.isClientSide) {
            return;
        }

        // Sync to client periodically
        blockEntity.syncCounter++;
        // Every 20 ticks the full state is pushed to clients whether or not it changed. Flag 3
        // both notifies neighbours and sends the update to clients.
        if (blockEntity.syncCounter >= SYNC_INTERVAL) {
            blockEntity.syncCounter = 0;
            blockEntity.setChanged();
            level.sendBlockUpdated(pos, state, state, 3);
        }

        // Process bottle filling from stored XP
        blockEntity.processBottles(level, pos, state);
    }

    /**
     * Process converting stored XP into experience bottles
     * Uses 7 XP per bottle
     */
    protected void processBottles(Level level, BlockPos pos, BlockState state) {
        // At most one bottle is filled per tick, so 20 per second. Nothing changes unless the
        // input, the stored XP and the output room all allow it.
        ItemStack inputStack = bottleInventory.getStackInSlot(SLOT_INPUT);
        ItemStack outputStack = bottleInventory.getStackInSlot(SLOT_OUTPUT);

        // Check if we have glass bottles to fill
        if (inputStack.isEmpty() || !inputStack.is(Items.GLASS_BOTTLE)) {
            return;
        }

        // Check if we have enough stored XP
        if (storedXP < XP_PER_BOTTLE) {
            return;
        }

        // Check if output slot can accept more
        if (!outputStack.isEmpty()) {
            if (!outputStack.is(Items.EXPERIENCE_BOTTLE)) {
                return;
            }
            // The output counts as full once it holds a max-size stack of experience bottles.
            if (outputStack.getCount() >= outputStack.getMaxStackSize()) {
                return;
            }
        }

        // Consume XP and bottle
        storedXP -= XP_PER_BOTTLE;
        // storedXP was at least 7, so it stays non-negative. The input stack is shrunk in place
        // and then set back so the handler's change hook fires.
        inputStack.shrink(1);
        bottleInventory.setStackInSlot(SLOT_INPUT, inputStack);

        // Add experience bottle to output
        if (outputStack.isEmpty()) {
            bottleInventory.setStackInSlot(SLOT_OUTPUT, new ItemStack(Items.EXPERIENCE_BOTTLE, 1));
        } else {
            outputStack.grow(1);
            bottleInventory.setStackInSlot(SLOT_OUTPUT, outputStack);
        }

        setChanged();
    }

    /**
     * Attempt to fill a glass bottle from the player's hand when right-clicked.
     * Returns true if successful.
     */
    public boolean tryFillBottle(Player player, InteractionHand hand) {
        // The XP check comes first, so the held bottle is untouched when less than 7 XP is stored.
        if (storedXP < XP_PER_BOTTLE) {
            return false;
        }

        ItemStack heldItem = player.getItemInHand(hand);
        if (!heldItem.is(Items.GLASS_BOTTLE)) {
            return false;
        }

        // Consume XP and bottle
        storedXP -= XP_PER_BOTTLE;
        heldItem.shrink(1);

        // Give experience bottle to player
        ItemStack xpBottle = new ItemStack(Items.EXPERIENCE_BOTTLE, 1);
        // A full inventory drops the bottle at the player instead of losing it.
        if (!player.getInventory().add(xpBottle)) {
            player.drop(xpBottle, false);
        }

        // Only the server pushes the new XP to clients at once instead of waiting for the periodic
        // sync.
        if (level != null && !level.isClientSide) {
            setChanged();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }

        return true;
    }

    /**
     * Add XP to the collector. Returns amount actually added.
     */
    public int addXP(int amount) {
        // Clamps to the free space. For example, 995 stored plus 10 offered adds 5 and returns 5.
        // A full store of 1000 fills 142 bottles and leaves 6 XP.
        int spaceAvailable = MAX_XP - storedXP;
        int toAdd = Math.min(amount, spaceAvailable);
        storedXP += toAdd;
        if (toAdd > 0) {
            setChanged();
        }
        return toAdd;
    }

    /**
     * Get current stored XP (for GUI display)
     */
    public int getStoredXP() {
        return storedXP;
    }

    /**
     * Get max storable XP
     */
    public int getMaxXP() {
        return MAX_XP;
    }

    /**
     * Get the bottle inventory handler
     */
    public ItemStackHandler getBottleInventory() {
        return bottleInventory;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("StoredXP", storedXP);
        tag.put("BottleInventory", bottleInventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0 XP; a missing inventory tag leaves the current contents as they
        // are.
        storedXP = tag.getInt("StoredXP");
        if (tag.contains("BottleInventory")) {
            bottleInventory.deserializeNBT(registries, tag.getCompound("BottleInventory"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries the full saved state, bottles included, so clients see the same
        // XP and slots.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Applies the tag the same way as a world load.
        loadAdditional(tag, registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        // The packet built from getUpdateTag is applied only when it carries a tag.
        if (pkt.getTag() != null) {
            handleUpdateTag(pkt.getTag(), registries);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.coalquarry.xp_collector");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new XPCollectorMenu(containerId, playerInventory, this.worldPosition);
    }
}
