package com.quariza.coalquarry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent from client to server to open the void filter config GUI
 * while the module is installed in the quarry.
 */
public record OpenVoidFilterConfigPayload(BlockPos quarryPos) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<OpenVoidFilterConfigPayload> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath(CoalQuarryMod.MOD_ID, "open_void_filter_config")
    );
    
    public static final StreamCodec<FriendlyByteBuf, OpenVoidFilterConfigPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, OpenVoidFilterConfigPayload::quarryPos,
        OpenVoidFilterConfigPayload::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * Handle the payload on the server
     */
    public static void handle(OpenVoidFilterConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                // Verify the quarry exists within 8 blocks and has a void filter module
                BlockPos pos = payload.quarryPos();
                if (serverPlayer.level().isLoaded(pos)
                        && serverPlayer.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0) {
                    BlockEntity blockEntity = serverPlayer.level().getBlockEntity(payload.quarryPos());
                    if (blockEntity instanceof CoalQuarryDiggerBlockEntity quarry) {
                        int slotIndex = quarry.getVoidFilterSlotIndex();
                        if (slotIndex >= 0) {
                            // Get the filter module stack from the quarry
                            ItemStack filterStack = quarry.getVoidFilterModuleStack();
                            
                            // Open the void filter menu with quarry location info
                            VoidFilterMenuProvider.openFromQuarry(
                                serverPlayer, 
                                filterStack, 
                                payload.quarryPos(), 
                                slotIndex
                            );
                        }
                    }
                }
            }
        });
    }
}
