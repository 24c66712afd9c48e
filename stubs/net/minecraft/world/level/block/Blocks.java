// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod and the stand-in game use,
// with plain drop rules in place of the game's loot tables.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(props()));
    public static final Block STONE = register("stone", new Block(props()));
    public static final Block DEEPSLATE = register("deepslate", new Block(props()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(props()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(props()));
    public static final Block DIRT = register("dirt", new Block(props()));
    public static final Block GRAVEL = register("gravel", new Block(props()));
    public static final Block BEDROCK = register("bedrock", new Block(props()));
    public static final Block COAL_ORE = register("coal_ore", new Block(props()));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(props()));
    public static final Block IRON_ORE = register("iron_ore", new Block(props()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(props()));
    public static final Block COPPER_ORE = register("copper_ore", new Block(props()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(props()));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(props()));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(props()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(props()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(props()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(props()));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(props()));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(props()));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(props()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(props()));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(props()));
    public static final Block SCULK = register("sculk", new Block(props()));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", new Block(props()));
    public static final Block SCULK_SENSOR = register("sculk_sensor", new Block(props()));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", new Block(props()));
    public static final Block SPAWNER = register("spawner", new Block(props()));
    public static final Block WATER = register("water", new LiquidBlock("water", props().mapColor(MapColor.WATER)));
    public static final Block CHEST = register("chest", new ChestBlock(props()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(props()));

    static {
        // Plain drop rules, each computed from the block, the tool's enchantments and the random.
        selfWithSilkTouch(STONE, () -> Items.COBBLESTONE);
        selfWithSilkTouch(DEEPSLATE, () -> Items.COBBLED_DEEPSLATE);
        // Gravel here always drops itself; the game's table can give flint instead, by a chance
        // that fortune raises, unless silk touch is on the tool.
        for (Block block : List.of(COBBLESTONE, COBBLED_DEEPSLATE, DIRT, GRAVEL, CHEST, REDSTONE_BLOCK,
                IRON_ORE, DEEPSLATE_IRON_ORE, GOLD_ORE, COPPER_ORE)) {
            block.dropRule = (b, tool, random) -> List.of(new ItemStack(b));
        }
        ore(COAL_ORE, "coal", 1, 1);
        ore(DEEPSLATE_COAL_ORE, "coal", 1, 1);
        ore(IRON_ORE, "raw_iron", 1, 1);
        ore(DEEPSLATE_IRON_ORE, "raw_iron", 1, 1);
        ore(COPPER_ORE, "raw_copper", 2, 5);
        ore(GOLD_ORE, "raw_gold", 1, 1);
        ore(LAPIS_ORE, "lapis_lazuli", 4, 9);
        ore(DEEPSLATE_LAPIS_ORE, "lapis_lazuli", 4, 9);
        ore(DIAMOND_ORE, "diamond", 1, 1);
        ore(DEEPSLATE_DIAMOND_ORE, "diamond", 1, 1);
        ore(EMERALD_ORE, "emerald", 1, 1);
        ore(DEEPSLATE_EMERALD_ORE, "emerald", 1, 1);
        // Redstone here takes the same multiplying fortune bonus as the other ores; the game's
        // table instead adds a uniform bonus, e.g. up to three more with Fortune III.
        ore(REDSTONE_ORE, "redstone", 4, 5);
        ore(DEEPSLATE_REDSTONE_ORE, "redstone", 4, 5);
        ore(NETHER_QUARTZ_ORE, "quartz", 1, 1);
        ore(NETHER_GOLD_ORE, "gold_nugget", 2, 6);
        for (Block block : List.of(SCULK, SCULK_CATALYST, SCULK_SENSOR, SCULK_SHRIEKER)) {
            block.dropRule = (b, tool, random) -> silkTouch(tool) ? List.of(new ItemStack(b)) : List.of();
        }
    }

    /**
     * No tool requirement is set here, so stone and ores drop even when broken by hand; in the
     * game these blocks need the correct tool, and a player without it gets no drops.
     */
    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.STONE);
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static void selfWithSilkTouch(Block block, java.util.function.Supplier<Item> otherwise) {
        block.dropRule = (b, tool, random) -> List.of(new ItemStack(silkTouch(tool) ? b.asItem() : otherwise.get()));
    }

    /** Silk touch gives the ore block; else a count in [min, max], multiplied by the fortune bonus. */
    private static void ore(Block block, String item, int min, int max) {
        block.dropRule = (b, tool, random) -> {
            if (silkTouch(tool)) {
                return List.of(new ItemStack(b));
            }
            int count = min + random.nextInt(max - min + 1);
            int fortune = level(tool, Enchantments.FORTUNE);
            if (fortune > 0) {
                count *= Math.max(0, random.nextInt(fortune + 2) - 1) + 1;
            }
            return List.of(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(item)), count));
        };
    }

    private static boolean silkTouch(ItemStack tool) {
        return level(tool, Enchantments.SILK_TOUCH) > 0;
    }

    private static int level(ItemStack tool, net.minecraft.resources.ResourceKey<Enchantment> key) {
        Holder<Enchantment> holder = BuiltInRegistries.ENCHANTMENT.getHolder(key.location()).orElseThrow();
        return tool.getEnchantmentLevel(holder);
    }

    public static void bootstrap() {}
}
