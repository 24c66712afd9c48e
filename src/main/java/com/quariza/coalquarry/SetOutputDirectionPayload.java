/*
 * Carries a block position and an optional direction from client to server so a player can set a
 * quarry's output side. The codec writes the position and then one byte for the direction. The
 * handler applies the change on the main thread, but only after range and direction checks.
 */
package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public record SetOutputDirectionPayload(BlockPos pos, @Nullable Direction direction) implements CustomPacketPayload {

    public static final Type<SetOutputDirectionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coalquarry", "set_output_direction")
    );

    public static final StreamCodec<FriendlyByteBuf, SetOutputDirectionPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SetOutputDirectionPayload::pos,
            StreamCodec.of(
                (FriendlyByteBuf buf, Direction dir) -> {
                    if (dir == null) {
                        // -1 marks null. The decoder maps any negative or out-of-range byte back
                        // to null, so an unknown value never selects a direction.
                        buf.writeByte(-1); // null marker
                    } else {
                        buf.writeByte(dir.ordinal());
                    }
                },
                (FriendlyByteBuf buf) -> {
                    byte b = buf.readByte();
                    return (b < 0 || b >= Direction.values().length) ? null : Direction.values()[b];
                }
            ), SetOutputDirectionPayload::direction,
            SetOutputDirectionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetOutputDirectionPayload payload, IPayloadContext context) {
        // The checks below read world state, so they run inside enqueueWork rather than where the
        // packet is received.
        context.enqueueWork(() -> {
            BlockPos pos = payload.pos();
            if (context.player().level().isLoaded(pos)
                    && context.player().distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0) {
                BlockEntity be = context.player().level().getBlockEntity(pos);
                if (be instanceof CoalQuarryDiggerBlockEntity quarry) {
                    Direction requestedDir = payload.direction();
                    // Output may not face down
                    if (requestedDir != null && requestedDir != Direction.DOWN) {
                        // Only change if it's different from the current digging direction
                        Direction diggingDir = quarry.getDiggingDirection();
                        // A null direction, DOWN, or a direction equal to the digging direction
                        // leaves the current output unchanged, and no reply is sent.
                        if (requestedDir != diggingDir) {
                            quarry.setOutputDirection(requestedDir);
                        }
                    }
                }
            }
        });
    }
}
