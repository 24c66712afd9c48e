// Stand-in for Minecraft 1.21.1's ChunkPos: the packed long of the chunk that holds a block.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
    private ChunkPos() {}

    public static long asLong(BlockPos pos) {
        return (long) (pos.getX() >> 4) & 0xFFFFFFFFL | ((long) (pos.getZ() >> 4) & 0xFFFFFFFFL) << 32;
    }
}
