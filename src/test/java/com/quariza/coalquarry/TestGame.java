package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import standin.StandInGame;

/**
 * Test helper: the mod started in the stand-in host, and a quarry over a shallow pit of stone. The
 * quarry stands at y -61 facing south, so it digs north: its 7 x 7 grid spans x -3..3, z -7..-1,
 * with two layers of stone (y -63 and -62) over bedrock.
 */
final class TestGame {
    static final BlockPos QUARRY = new BlockPos(0, -61, 0);
    /** GUI origin of a 176 x 166 container screen in the 427 x 240 window. */
    static final int LEFT = (StandInGame.GUI_WIDTH - 176) / 2;
    static final int TOP = (StandInGame.GUI_HEIGHT - 166) / 2;

    private TestGame() {}

    static StandInGame start() {
        StandInGame game = StandInGame.start(CoalQuarryMod.class, ClientSetup.class);
        game.player().moveTo(0.5, -61, 2.5);
        return game;
    }

    /** Fills the grid's two layers with the block (bedrock below) and places the quarry looking north. */
    static CoalQuarryDiggerBlockEntity quarryOver(StandInGame game, Block fill) {
        ServerLevel level = game.level();
        for (int x = -3; x <= 3; x++) {
            for (int z = -7; z <= -1; z++) {
                level.setBlock(new BlockPos(x, -64, z), Blocks.BEDROCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, -63, z), fill.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, -62, z), fill.defaultBlockState(), 3);
            }
        }
        game.place(QUARRY, CoalQuarryMod.COAL_QUARRY_DIGGER_BLOCK.get(), Direction.NORTH);
        return (CoalQuarryDiggerBlockEntity) level.getBlockEntity(QUARRY);
    }

    static void fuel(CoalQuarryDiggerBlockEntity quarry, int coal) {
        quarry.getFuelInventory().setStackInSlot(0, new ItemStack(Items.COAL, coal));
    }

    /** What a game client holds of the entity: a new one of its type, at its position, given its synced data, ticked once. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T clientCopy(T entity) {
        Level client = new Level(true, 0L) {
            @Override
            public List<? extends Player> players() {
                return List.of();
            }
        };
        T copy = (T) entity.getType().create(client);
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ());
        copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
        copy.tick();
        return copy;
    }

}
