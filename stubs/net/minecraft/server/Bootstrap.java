// Stand-in for Minecraft 1.21.1's Bootstrap: registers the vanilla content once, before any mod.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap {
    private Bootstrap() {}

    public static void bootStrap() {
        Blocks.bootstrap();
        Items.bootstrap();
        BlockEntityType.bootstrap();
        EntityType.bootstrap();
        Enchantments.bootstrap();
    }
}
