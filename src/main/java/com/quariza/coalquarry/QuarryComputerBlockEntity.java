/*
 * Runs a terminal block that accepts typed commands, answers each by appending text lines to a
 * capped history, and reports on a quarry block entity that it locates nearby and remembers.
 * executeCommand sends each command to a handler, then trims the history, marks the entity dirty
 * and sends the whole buffer to every player whose open menu points at this entity. While monitor
 * mode is on, the static tick repeats that same cycle once per interval. The history, the
 * remembered quarry position and the display settings are written to NBT and also carried in the
 * chunk update tag, so clients receive the same state.
 */
package com.quariza.coalquarry;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class QuarryComputerBlockEntity extends BlockEntity implements MenuProvider {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The cap is applied by trimOutputBuffer, which drops the oldest lines first.
     */
    private static final int MAX_HISTORY_LINES = 50;
    /**
     * Offset in blocks along each axis, so the search covers a 7x7x7 cube centred on the computer.
     */
    private static final int MAX_SEARCH_RADIUS = 3;
    /**
     * tick compares monitorUpdateCounter against this value and prints a status block once the
     * counter reaches it.
     */
    private static final int MONITOR_UPDATE_INTERVAL = 20; // 1 second

    /**
     * addOutput only appends, so the history can run past the cap until a caller runs
     * trimOutputBuffer.
     */
    private final List<String> outputBuffer = new ArrayList<>();
    /**
     * This flag is not written to NBT, so monitor mode is off again after the entity is reloaded.
     */
    private boolean monitorModeActive = false;
    private int monitorUpdateCounter = 0;
    /**
     * Last quarry found by findLinkedQuarry; it is saved to NBT and checked again on every lookup.
     */
    @Nullable
    private BlockPos linkedQuarryPos = null;

    private byte fontSize = 1; // clamped to 0..2
    private byte colorTheme = 0; // clamped to 0..3

    public QuarryComputerBlockEntity(BlockPos pos, BlockState blockState) {
        super(BlockEntityTypeInit.QUARRY_COMPUTER_BLOCK_ENTITY.get(), pos, blockState);
    }

    // ========================================
    // Command Execution
    // ========================================

    public void executeCommand(String command) {
        // Matching uses the trimmed, lowercased form, so " HELP " still runs help, while the echo
        // and the error line show the raw input.
        String trimmed = command.trim().toLowerCase();

        // Echo the command to terminal history
        addOutput("> " + command);

        // Handlers only append lines; the trimming, saving and syncing for all of them happen once
        // after the switch.
        switch (trimmed) {
            case "help" -> executeHelp();
            case "stats" -> executeStats();
            case "clear" -> executeClear();
            case "monitor" -> executeMonitor();
            default -> addOutput("[ERROR] Unknown command: " + command);
        }

        // Help adds eight lines after the echo, so with 50 lines already stored the buffer reaches
        // 59 and the nine oldest lines are dropped.
        trimOutputBuffer();
        // setChanged marks the entity for saving, and the sync then sends the updated buffer to
        // open GUIs.
        setChanged();
        syncToClients();
    }

    private void executeHelp() {
        addOutput("");
        addOutput("=== Quarry Computer Terminal ===");
        addOutput("Available commands:");
        addOutput("  help    - Show this help message");
        addOutput("  stats   - Show quarry statistics");
        addOutput("  monitor - Toggle real-time monitoring");
        addOutput("  clear   - Clear terminal output");
        addOutput("");
    }

    private void executeStats() {
        CoalQuarryDiggerBlockEntity quarry = findLinkedQuarry();
        if (quarry == null) {
            addOutput("");
            addOutput("[ERROR] No quarry found nearby");
            addOutput("Place computer within " + MAX_SEARCH_RADIUS + " blocks of a quarry");
            addOutput("");
            return;
        }

        var stats = quarry.getStats();
        // Slot 0 of the quarry's fuel inventory holds the coal, and its stack count is reported as
        // the fuel amount.
        int fuel = quarry.getFuelInventory().getStackInSlot(0).getCount();
        int progress = quarry.getBreakProgress();
        int effectiveRadius = quarry.getEffectiveRadius();
        int ticksPerBlock = stats.getEffectiveTicksPerBlock();
        int blocksPerFuel = stats.getEffectiveBlocksPerFuel();
        long totalMined = quarry.getTotalBlocksMined();

        addOutput("");
        addOutput("=== Quarry Statistics ===");
        // Break progress takes priority over fuel: progress 3 gives Mining, progress 0 with 5 fuel
        // gives Idle, and progress 0 with 0 fuel gives No fuel.
        addOutput("Status: " + (progress > 0 ? "Mining" : fuel > 0 ? "Idle" : "No fuel"));
        addOutput("Fuel: " + fuel + "/" + QuarryConfig.FUEL_CAPACITY + " coal");
        addOutput("Total Mined: " + totalMined + " blocks");
        addOutput("Mining Area: " + effectiveRadius + "x" + effectiveRadius + " blocks");
        addOutput("Speed: " + ticksPerBlock + " ticks/block");
        addOutput("Efficiency: " + blocksPerFuel + " blocks/coal");
        addOutput("Fortune: " + (stats.fortuneLevel > 0 ? "Level " + stats.fortuneLevel : "None"));
        addOutput("Silk Touch: " + (stats.silkTouch ? "Yes" : "No"));
        addOutput("Border: " + (quarry.isBorderInstalled() ? "Installed" : "Not installed"));
        addOutput("");
    }

    private void executeClear() {
        // The clear wipes the "> clear" echo as well, so exactly one line remains.
        outputBuffer.clear();
        addOutput("Terminal cleared.");
    }

    private void executeMonitor() {
        // monitorUpdateCounter is not reset here, so after re-enabling, the first periodic update
        // can arrive before a full interval has passed.
        monitorModeActive = !monitorModeActive;

        if (monitorModeActive) {
            addOutput("");
            addOutput("=== Monitor Mode ENABLED ===");
            addOutput("Auto-refresh every 1 second");
            addOutput("Type 'monitor' again to stop");
            addOutput("");
            // Prints one status block at once instead of waiting for the first interval in tick.
            sendMonitorUpdate();
        } else {
            addOutput("");
            addOutput("=== Monitor Mode DISABLED ===");
            addOutput("");
        }
    }

    /**
     * Prints a shorter status than stats, with break progress against ticks per block, for example
     * "Progress: 12/40". It does not trim or sync; its callers do that.
     */
    private void sendMonitorUpdate() {
        CoalQuarryDiggerBlockEntity quarry = findLinkedQuarry();
        if (quarry == null) {
            addOutput("[MONITOR] No quarry linked");
            return;
        }

        var stats = quarry.getStats();
        int fuel = quarry.getFuelInventory().getStackInSlot(0).getCount();
        int progress = quarry.getBreakProgress();
        int ticksPerBlock = stats.getEffectiveTicksPerBlock();
        long totalMined = quarry.getTotalBlocksMined();
        String status = progress > 0 ? "Mining" : fuel > 0 ? "Idle" : "No fuel";

        addOutput("--- LIVE STATUS ---");
        addOutput("Status: " + status + " | Fuel: " + fuel + "/" + QuarryConfig.FUEL_CAPACITY);
        addOutput("Progress: " + progress + "/" + ticksPerBlock + " | Total: " + totalMined + " blocks");
    }

    // ========================================
    // Server Tick (for monitor mode)
    // ========================================

    public static void tick(Level level, BlockPos pos, BlockState state, QuarryComputerBlockEntity be) {
        // Only the server counts ticks and produces output; client copies change only through
        // packets.
        if (level.isClientSide) return;

        // Monitor mode updates
        if (be.monitorModeActive) {
            be.monitorUpdateCounter++;
            // Every 20 ticks this adds three lines, or one line if no quarry is found, so at the
            // 50-line cap the oldest history scrolls away.
            if (be.monitorUpdateCounter >= MONITOR_UPDATE_INTERVAL) {
                be.monitorUpdateCounter = 0;
                be.sendMonitorUpdate();
                be.trimOutputBuffer();
                be.setChanged();
                be.syncToClients();
            }
        }
    }

    // ========================================
    // Output Management
    // ========================================

    public void addOutput(String line) {
        // Public callers must trim, call setChanged and sync on their own if the line should be
        // capped, saved and shown.
        outputBuffer.add(line);
    }

    private void trimOutputBuffer() {
        while (outputBuffer.size() > MAX_HISTORY_LINES) {
            outputBuffer.remove(0);
        }
    }

    public List<String> getOutputBuffer() {
        // Returns the live list rather than a copy; QuarryComputerMenu exposes this same list.
        return outputBuffer;
    }

    // ========================================
    // Settings Management
    // ========================================

    public byte getFontSize() {
        return fontSize;
    }

    public byte getColorTheme() {
        return colorTheme;
    }

    public void updateSettings(byte newFontSize, byte newColorTheme) {
        // Clamps out-of-range values to the nearest bound, for example a font size of 5 becomes 2
        // and -1 becomes 0.
        this.fontSize = (byte) Math.max(0, Math.min(2, newFontSize));
        this.colorTheme = (byte) Math.max(0, Math.min(3, newColorTheme));
        setChanged();
        if (level != null && !level.isClientSide) {
            // Makes the server send the packet from getUpdatePacket, so clients receive the new
            // settings along with the rest of the update tag.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
        }
    }

    // ========================================
    // Quarry Linking
    // ========================================

    @Nullable
    public CoalQuarryDiggerBlockEntity findLinkedQuarry() {
        // With no level, no block entities can be looked up.
        if (level == null) return null;

        // Check cached position first
        if (linkedQuarryPos != null) {
            // Tries the remembered position first; if a quarry is no longer there, the cache is
            // cleared and the full search runs.
            BlockEntity be = level.getBlockEntity(linkedQuarryPos);
            if (be instanceof CoalQuarryDiggerBlockEntity quarry) {
                return quarry;
            }
            // Linked quarry no longer exists, clear cache
            linkedQuarryPos = null;
        }

        // Search for nearby quarry
        for (int r = 1; r <= MAX_SEARCH_RADIUS; r++) {
            // Shells grow outward, so the nearest quarry by largest-axis distance wins: a quarry
            // at (1,0,0) is found at r=1 before one at (0,2,0). Within a shell, ties go to the
            // lowest dx, then dy, then dz.
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Only check blocks on the shell of the current radius
                        if (Math.abs(dx) == r || Math.abs(dy) == r || Math.abs(dz) == r) {
                            // Offsets are taken from worldPosition, the computer's own position.
                            BlockPos checkPos = worldPosition.offset(dx, dy, dz);
                            BlockEntity be = level.getBlockEntity(checkPos);
                            if (be instanceof CoalQuarryDiggerBlockEntity quarry) {
                                // Remembering the hit lets later calls skip the search while that
                                // quarry remains in place.
                                linkedQuarryPos = checkPos;
                                return quarry;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no quarry lies within 3 blocks on every axis; linkedQuarryPos stays
        // null.
        return null;
    }

    // --- Network Sync ---

    /**
     * Push output buffer to all clients that have this computer's GUI open.
     * Called after every state change (executeCommand / monitor tick).
     */
    private void syncToClients() {
        // Packets are sent only from the server side.
        if (level != null && !level.isClientSide) {
            for (Player player : level.players()) {
                // Compares by identity, so players viewing a different computer's menu receive
                // nothing.
                if (player instanceof ServerPlayer serverPlayer
                        && serverPlayer.containerMenu instanceof QuarryComputerMenu menu && menu.be == this) {
                    // The payload gets a copy of the buffer, so later edits do not change what was
                    // sent.
                    PacketDistributor.sendToPlayer(serverPlayer,
                            new TerminalOutputPayload(worldPosition, new ArrayList<>(outputBuffer)));
                }
            }
        }
    }

    /**
     * Send current output buffer to a single player.
     */
    public void sendInitialOutput(ServerPlayer player) {
        // Fills a newly opened GUI with a copy of the current history; unlike syncToClients, this
        // does not check for a server level.
        PacketDistributor.sendToPlayer(player, new TerminalOutputPayload(worldPosition, new ArrayList<>(outputBuffer)));
    }

    // --- NBT Serialization ---

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        if (linkedQuarryPos != null) {
            // The position is packed into one long by BlockPos.asLong and unpacked with
            // BlockPos.of on load.
            tag.putLong("LinkedQuarry", linkedQuarryPos.asLong());
        }

        ListTag historyList = new ListTag();
        for (String line : outputBuffer) {
            historyList.add(StringTag.valueOf(line));
        }
        // Lines are stored oldest first, in the order they sit in the buffer.
        tag.put("OutputBuffer", historyList);

        CompoundTag settingsTag = new CompoundTag();
        settingsTag.putByte("FontSize", fontSize);
        settingsTag.putByte("ColorTheme", colorTheme);
        tag.put("Settings", settingsTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        if (tag.contains("LinkedQuarry")) {
            // If the key is absent, the current cached position is kept rather than cleared.
            linkedQuarryPos = BlockPos.of(tag.getLong("LinkedQuarry"));
        }

        // Clearing first makes a repeated load, such as one from an update tag, replace the
        // history instead of appending to it.
        outputBuffer.clear();
        if (tag.contains("OutputBuffer")) {
            ListTag historyList = tag.getList("OutputBuffer", Tag.TAG_STRING);
            for (int i = 0; i < historyList.size(); i++) {
                outputBuffer.add(historyList.getString(i));
            }
        }

        if (tag.contains("Settings")) {
            CompoundTag settings = tag.getCompound("Settings");
            // Loaded values are used as stored, without the clamping applied in updateSettings.
            fontSize = settings.getByte("FontSize");
            colorTheme = settings.getByte("ColorTheme");
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Putting the full save data in the update tag gives clients the history and settings when
        // chunk data arrives.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Loads the tag directly through loadAdditional, the same path used for saved data.
        loadAdditional(tag, registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same history and settings.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        // Uses the default handling, which loads the packet's tag into this entity.
        super.onDataPacket(connection, pkt, registries);
    }

    // ========================================
    // MenuProvider
    // ========================================

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.coalquarry.quarry_computer");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu finds this entity again by its position.
        return new QuarryComputerMenu(containerId, playerInventory, worldPosition);
    }
}
