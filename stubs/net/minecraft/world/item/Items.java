// Stand-in for Minecraft 1.21.1's Items: the vanilla items the mod and the stand-in game use.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DEEPSLATE = block(Blocks.DEEPSLATE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item COBBLED_DEEPSLATE = block(Blocks.COBBLED_DEEPSLATE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item DEEPSLATE_COAL_ORE = block(Blocks.DEEPSLATE_COAL_ORE);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item DEEPSLATE_IRON_ORE = block(Blocks.DEEPSLATE_IRON_ORE);
    public static final Item COPPER_ORE = block(Blocks.COPPER_ORE);
    public static final Item GOLD_ORE = block(Blocks.GOLD_ORE);
    public static final Item LAPIS_ORE = block(Blocks.LAPIS_ORE);
    public static final Item DEEPSLATE_LAPIS_ORE = block(Blocks.DEEPSLATE_LAPIS_ORE);
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE);
    public static final Item DEEPSLATE_DIAMOND_ORE = block(Blocks.DEEPSLATE_DIAMOND_ORE);
    public static final Item EMERALD_ORE = block(Blocks.EMERALD_ORE);
    public static final Item DEEPSLATE_EMERALD_ORE = block(Blocks.DEEPSLATE_EMERALD_ORE);
    public static final Item REDSTONE_ORE = block(Blocks.REDSTONE_ORE);
    public static final Item DEEPSLATE_REDSTONE_ORE = block(Blocks.DEEPSLATE_REDSTONE_ORE);
    public static final Item NETHER_QUARTZ_ORE = block(Blocks.NETHER_QUARTZ_ORE);
    public static final Item NETHER_GOLD_ORE = block(Blocks.NETHER_GOLD_ORE);
    public static final Item SCULK = block(Blocks.SCULK);
    public static final Item SCULK_CATALYST = block(Blocks.SCULK_CATALYST);
    public static final Item SCULK_SENSOR = block(Blocks.SCULK_SENSOR);
    public static final Item SCULK_SHRIEKER = block(Blocks.SCULK_SHRIEKER);
    public static final Item SPAWNER = block(Blocks.SPAWNER);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
    public static final Item COAL = item("coal");
    public static final Item CHARCOAL = item("charcoal");
    /**
     * Plain items whose use only passes, unlike the game, where a glass bottle fills from water
     * and an experience bottle is thrown.
     */
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    /**
     * A plain item that stacks to one, unlike the game's pickaxe, which also has durability and a
     * mining speed.
     */
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().stacksTo(1)));
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item REDSTONE = item("redstone");
    public static final Item QUARTZ = item("quartz");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item STICK = item("stick");

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item block(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    public static void bootstrap() {}
}
