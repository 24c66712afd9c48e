// Stand-in for Minecraft 1.21.1's Connection: only named in BlockEntity.onDataPacket.
package net.minecraft.network;

public class Connection {
}
