// Stand-in for Minecraft 1.21.1's EntityDataAccessor: a synced value's id and type.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
