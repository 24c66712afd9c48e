/*
 * Sends a quarry computer's font size and colour theme from the client to the server. There they
 * are applied to the computer block entity at the given position, after a chunk-loaded and reach
 * check.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from client to server to update terminal settings.
 */
public record UpdateTerminalSettingsPayload(BlockPos pos, byte fontSize, byte colorTheme) implements CustomPacketPayload {

    public static final Type<UpdateTerminalSettingsPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("coalquarry", "update_terminal_settings"));

    /**
     * A hand-written codec: a block position followed by two raw bytes, so decode must read the
     * fields in exactly the order encode writes them.
     */
    public static final StreamCodec<FriendlyByteBuf, UpdateTerminalSettingsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateTerminalSettingsPayload decode(FriendlyByteBuf buf) {
            BlockPos pos = buf.readBlockPos();
            byte fontSize = buf.readByte();
            byte colorTheme = buf.readByte();
            return new UpdateTerminalSettingsPayload(pos, fontSize, colorTheme);
        }

        @Override
        public void encode(FriendlyByteBuf buf, UpdateTerminalSettingsPayload payload) {
            buf.writeBlockPos(payload.pos());
            buf.writeByte(payload.fontSize());
            buf.writeByte(payload.colorTheme());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpdateTerminalSettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            BlockPos pos = payload.pos();
            if (context.player().level().isLoaded(pos)
                    && context.player().distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0) {
                BlockEntity be = context.player().level().getBlockEntity(pos);
                if (be instanceof QuarryComputerBlockEntity computer) {
                    // The bytes are passed on unchanged, and this handler does not bound them, so
                    // any value from -128 to 127 reaches updateSettings.
                    computer.updateSettings(payload.fontSize(), payload.colorTheme());
                }
            }
        });
    }
}
