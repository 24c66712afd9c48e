/*
 * Carries a block position and a list of text lines from server to client. On arrival the lines
 * are passed to the quarry computer screen, but only if that screen is the one currently open.
 */
package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet sent from server to client carrying terminal output lines.
 */
public record TerminalOutputPayload(BlockPos pos, List<String> lines) implements CustomPacketPayload {
    
    public static final Type<TerminalOutputPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("coalquarry", "terminal_output"));
    
    public static final StreamCodec<FriendlyByteBuf, TerminalOutputPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, TerminalOutputPayload::pos,
        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), TerminalOutputPayload::lines,
        TerminalOutputPayload::new);
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    public static void handle(TerminalOutputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            // If the player has closed the screen or opened another one, the lines are discarded;
            // the payload's position is not compared here.
            if (currentScreen instanceof QuarryComputerScreen screen) {
                screen.updateOutput(payload.lines());
            }
        });
    }
}
