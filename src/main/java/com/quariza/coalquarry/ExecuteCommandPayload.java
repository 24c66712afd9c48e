/*
 * A client-to-server packet that carries a block position and a command string for a quarry
 * computer. The stream codec writes the position and then the UTF-8 string, and reads them back in
 * that order into a new record. On the server, the handler queues its work on the main thread. The
 * command runs only if the target chunk is loaded, the player is close enough, and the block
 * entity there is a QuarryComputerBlockEntity.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Payload to execute commands on the server (from terminal)
 */
public record ExecuteCommandPayload(BlockPos pos, String command) implements CustomPacketPayload {
    public static final Type<ExecuteCommandPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(CoalQuarryMod.MOD_ID, "execute_command")
    );

    /**
     * Field order here is the wire order: position first, then the string.
     */
    public static final StreamCodec<FriendlyByteBuf, ExecuteCommandPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC,
        ExecuteCommandPayload::pos,
        ByteBufCodecs.STRING_UTF8,
        ExecuteCommandPayload::command,
        ExecuteCommandPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork defers the body to the server's main thread, where touching the level and the
     * block entity is expected.
     */
    public static void handle(ExecuteCommandPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            BlockPos pos = payload.pos();
            // Same gate as the other block requests: loaded, and the player within 8 blocks.
            if (context.player().level().isLoaded(pos)
                    && context.player().distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0) {
                // 64.0 is the squared distance, so the range is 8 blocks from the block's centre;
                // an out-of-range or unloaded target ends the request with no reply.
                BlockEntity be = context.player().level().getBlockEntity(payload.pos());
                // Any other block entity, or none at all, is silently ignored.
                if (be instanceof QuarryComputerBlockEntity computer) {
                    computer.executeCommand(payload.command());
                }
            }
        });
    }
}
