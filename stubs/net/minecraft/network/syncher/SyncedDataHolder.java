// Stand-in for Minecraft 1.21.1's SyncedDataHolder: what owns synced data (entities).
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
}
