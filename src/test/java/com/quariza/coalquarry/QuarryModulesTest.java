/*
 * Checks the six module slots of the digger and what the modules do in a live game: which items
 * the slots accept and how many, radius modules widening the area and queuing surface clearing,
 * speed and fuel-efficiency modules multiplying, fortune and silk touch changing drops and XP,
 * removal undoing effects, and tooltip text. Each test starts its own game through TestGame.start.
 * Modules go in either straight into the module inventory through install, or through screen
 * clicks at points computed by moduleX, moduleY, invX and invY.
 */
package com.quariza.coalquarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** Quarry modules in the digger's six slots change its area, speed, fuel use, drops and tooltips. */
class QuarryModulesTest {

    /** Screen point of module slot i (0-5): a 3 x 2 grid at GUI x 8/26/44, y 26/44. */
    private static int moduleX(int i) { return TestGame.LEFT + 8 + (i % 3) * 18 + 8; }
    /**
     * Slots 0-2 form the top row and 3-5 the bottom one; slot 4, for example, is column 1, so it
     * is at LEFT + 34, TOP + 52.
     */
    private static int moduleY(int i) { return TestGame.TOP + (i < 3 ? 26 : 44) + 8; }
    /** Screen point of the player's main inventory cell at col, row. */
    private static int invX(int col) { return TestGame.LEFT + 8 + col * 18 + 8; }
    /**
     * The main inventory grid starts at GUI y 84 with rows 18 apart; column c of row 0 is player
     * inventory index 9 + c.
     */
    private static int invY(int row) { return TestGame.TOP + 84 + row * 18 + 8; }

    /**
     * Writes module i into slot i from 0 directly, without the menu; slots past the array keep
     * what they held.
     */
    private static void install(CoalQuarryDiggerBlockEntity quarry, Item... modules) {
        for (int i = 0; i < modules.length; i++) {
            quarry.getModuleInventory().setStackInSlot(i, new ItemStack(modules[i]));
        }
    }

    /**
     * Ticks one at a time and stops once done holds, failing if it still does not after maxTicks.
     */
    private static void tickUntil(StandInGame game, BooleanSupplier done, int maxTicks) {
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            game.tick(1);
        }
        assertTrue(done.getAsBoolean(), "not done after " + maxTicks + " ticks");
    }

    private static int onGround(StandInGame game, Item item) {
        return game.itemsOnGround().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Keeps x and z and swaps y, so one list of cells can be reused on layers -62 and -63.
     */
    private static BlockPos atY(BlockPos cell, int y) {
        return new BlockPos(cell.getX(), y, cell.getZ());
    }

    /**
     * Takes the first border entity; these tests expect exactly one.
     */
    private static QuarryBorderEntity border(StandInGame game) {
        return game.entities(QuarryBorderEntity.class).get(0);
    }

    @Test
    void onlyModulesGoIntoTheModuleSlotsOneInEachAndShiftClickFillsThem() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        Inventory inv = game.player().getInventory();
        inv.setItem(9, new ItemStack(CoalQuarryMod.SPEED_MODULE_1.get(), 2));
        inv.setItem(10, new ItemStack(Items.DIRT, 5));
        inv.setItem(11, new ItemStack(CoalQuarryMod.FORTUNE_MODULE_1.get(), 3));
        game.use(TestGame.QUARRY);
        var menu = game.player().containerMenu;

        // Shift-clicking the two speed modules puts one in slot 0 and one in slot 1, emptying the
        // stack.
        game.shiftClick(invX(0), invY(0));
        assertTrue(inv.getItem(9).isEmpty());
        assertEquals(1, quarry.getModuleInventory().getStackInSlot(0).getCount());
        assertEquals(1, quarry.getModuleInventory().getStackInSlot(1).getCount());
        assertTrue(quarry.getModuleInventory().getStackInSlot(1).is(CoalQuarryMod.SPEED_MODULE_1.get()));

        game.shiftClick(invX(1), invY(0));
        assertEquals(5, inv.getItem(10).getCount(), "dirt is no module and no fuel");
        // Picks the dirt up, tries module slot 2, then puts all five back after the slot refuses
        // them.
        game.click(invX(1), invY(0));
        game.click(moduleX(2), moduleY(2));
        assertTrue(quarry.getModuleInventory().getStackInSlot(2).isEmpty());
        assertEquals(5, menu.getCarried().getCount());
        game.click(invX(1), invY(0));

        // Carrying three fortune modules, a click on slot 5 takes only one, leaving two.
        game.click(invX(2), invY(0));
        game.click(moduleX(5), moduleY(5));
        assertEquals(1, quarry.getModuleInventory().getStackInSlot(5).getCount());
        assertEquals(2, menu.getCarried().getCount(), "a slot holds one module");
        // Nothing from these clicks reaches the fuel slot.
        assertEquals(Items.AIR, quarry.getFuelInventory().getStackInSlot(0).getItem());
    }

    @Test
    void aRadiusModuleWidensTheGridMovesTheBorderAndClearsTheNewSurfaceOneBlockATickOnFuel() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        // With no blocks on the surface, one tick installs the border.
        game.tick(1);
        assertTrue(quarry.isBorderInstalled());
        // The new area is x -7..6, z -1..-14; these cells include its corners at y -61 and -60,
        // and the outside cells lie one step past an edge.
        List<BlockPos> inside = List.of(new BlockPos(-7, -61, -14), new BlockPos(6, -60, -1), new BlockPos(-7, -60, -1),
                new BlockPos(6, -61, -14), new BlockPos(4, -61, -10), new BlockPos(-5, -60, -12),
                new BlockPos(0, -61, -14), new BlockPos(-7, -61, -8));
        List<BlockPos> outside = List.of(new BlockPos(7, -61, -1), new BlockPos(0, -61, -15), new BlockPos(-8, -60, -5));
        inside.forEach(p -> game.level().setBlock(p, Blocks.DIRT.defaultBlockState(), 3));
        outside.forEach(p -> game.level().setBlock(p, Blocks.DIRT.defaultBlockState(), 3));

        install(quarry, CoalQuarryMod.RADIUS_MODULE_1.get());
        assertEquals(14, quarry.getEffectiveRadius());
        assertEquals(-7, quarry.getStartX());
        assertEquals(-1, quarry.getStartZ());
        assertEquals(List.of(-7, -1, 14), List.of(border(game).getStartX(), border(game).getStartZ(), border(game).getGridSize()));
        // Exactly the eight inside cells are queued.
        assertEquals(8, quarry.getPendingClearPositions().size());

        game.tick(5);
        assertTrue(inside.stream().allMatch(p -> game.level().getBlockState(p).is(Blocks.DIRT)), "no fuel, no clearing");
        assertTrue(quarry.needsMoreCoal());

        TestGame.fuel(quarry, 2);
        // The first tick clears one block, leaving 7; seven more ticks clear the rest, one block a
        // tick.
        game.tick(1);
        assertEquals(7, inside.stream().filter(p -> game.level().getBlockState(p).is(Blocks.DIRT)).count());
        game.tick(7);
        assertTrue(inside.stream().allMatch(p -> game.level().getBlockState(p).isAir()));
        assertTrue(outside.stream().allMatch(p -> game.level().getBlockState(p).is(Blocks.DIRT)));
        // Eight blocks burn one of the two coal.
        assertEquals(1, quarry.getFuelInventory().getStackInSlot(0).getCount(), "8 blocks burn one coal");
        assertEquals(8, onGround(game, Items.DIRT));
        assertFalse(quarry.needsMoreCoal());
    }

    @Test
    void speedModulesCompoundToCutTicksPerBlockAndFuelEfficiencyStretchesEachCoal() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        install(quarry, CoalQuarryMod.SPEED_MODULE_1.get(), CoalQuarryMod.SPEED_MODULE_2.get(),
                CoalQuarryMod.FUEL_EFFICIENCY_MODULE_1.get(), CoalQuarryMod.FUEL_EFFICIENCY_MODULE_2.get());
        TestGame.fuel(quarry, 1);
        tickUntil(game, () -> quarry.getBreakProgress() == 1, 200);
        BlockPos target = quarry.getCurrentTarget();
        // Counting starts at 1, the tick progress first reached 1, and ends on the tick the block
        // turns to air.
        int ticks = 1;
        while (!game.level().getBlockState(target).isAir() && ticks < 40) {
            game.tick(1);
            ticks++;
        }
        assertEquals(6, ticks, "1.5x * 2x = 3x: 20 / 3 = 6 ticks a block");

        // 1.5x * 2x fuel efficiency: one coal lasts 24 blocks
        tickUntil(game, () -> quarry.getFuelInventory().getStackInSlot(0).isEmpty(), 3000);
        // The 100 extra ticks after the coal runs out check that no 25th block is mined.
        game.tick(100);
        assertEquals(24, quarry.getTotalBlocksMined());
    }

    @Test
    void fortuneMultipliesOreDropsAndSilkTouchDropsTheOreWithoutXpAndCancelsFortune() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.AIR);
        BlockPos collectorPos = TestGame.QUARRY.east();
        // An XP collector east of the quarry stores the XP from mined ores.
        game.place(collectorPos, CoalQuarryMod.XP_COLLECTOR_BLOCK.get(), Direction.NORTH);
        XPCollectorBlockEntity collector = (XPCollectorBlockEntity) game.level().getBlockEntity(collectorPos);
        install(quarry, CoalQuarryMod.FORTUNE_MODULE_3.get());
        TestGame.fuel(quarry, 64);
        // The first ten snake cells: the whole row z -1 from x -3 to 3, then x 3, 2, 1 on row z
        // -2.
        List<BlockPos> cells = List.of(new BlockPos(-3, 0, -1), new BlockPos(-2, 0, -1), new BlockPos(-1, 0, -1),
                new BlockPos(0, 0, -1), new BlockPos(1, 0, -1), new BlockPos(2, 0, -1), new BlockPos(3, 0, -1),
                new BlockPos(3, 0, -2), new BlockPos(2, 0, -2), new BlockPos(1, 0, -2));
        cells.forEach(c -> game.level().setBlock(atY(c, -62), Blocks.DIAMOND_ORE.defaultBlockState(), 3));
        tickUntil(game, () -> cells.stream().allMatch(c -> game.level().getBlockState(atY(c, -62)).isAir()), 1500);
        int diamonds = onGround(game, Items.DIAMOND);
        int xp = collector.getStoredXP();
        assertTrue(diamonds > 10, "fortune III on 10 diamond ores gave " + diamonds);
        // At 3 XP or more per ore, ten ores give at least 30.
        assertTrue(xp >= 30, "diamond ores give 3-7 XP each: " + xp);

        quarry.getModuleInventory().setStackInSlot(1, new ItemStack(CoalQuarryMod.SILK_TOUCH_MODULE.get()));
        // Silk touch in slot 1 brings the fortune level to 0 while fortune III is still installed.
        assertEquals(0, quarry.getStats().fortuneLevel);
        cells.forEach(c -> game.level().setBlock(atY(c, -63), Blocks.DIAMOND_ORE.defaultBlockState(), 3));
        tickUntil(game, () -> cells.stream().allMatch(c -> game.level().getBlockState(atY(c, -63)).isAir()), 1500);
        // The second layer drops the ten ores themselves, adds no diamonds and adds no XP.
        assertEquals(10, onGround(game, Items.DIAMOND_ORE));
        assertEquals(diamonds, onGround(game, Items.DIAMOND));
        assertEquals(xp, collector.getStoredXP(), "silk touch gives no XP");
    }

    @Test
    void takingModulesOutOnTheScreenUndoesTheirEffects() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        TestGame.fuel(quarry, 64);
        game.tick(1);
        install(quarry, CoalQuarryMod.RADIUS_MODULE_1.get(), CoalQuarryMod.SPEED_MODULE_3.get(),
                CoalQuarryMod.FORTUNE_MODULE_2.get(), CoalQuarryMod.SILK_TOUCH_MODULE.get());
        game.use(TestGame.QUARRY);
        assertTrue(game.render(0, 0).texts().contains("14x14"));
        assertEquals(6, quarry.getEffectiveTicksPerBlock());

        // Picks up the radius module from slot 0 and puts it in the first main inventory cell;
        // speed (slot 1) and silk touch (slot 3) are shift-clicked out, leaving fortune II in slot
        // 2.
        game.click(moduleX(0), moduleY(0));
        game.click(invX(0), invY(0));
        game.shiftClick(moduleX(1), moduleY(1));
        game.shiftClick(moduleX(3), moduleY(3));

        Inventory inv = game.player().getInventory();
        assertEquals(1, inv.countItem(CoalQuarryMod.RADIUS_MODULE_1.get()));
        assertEquals(1, inv.countItem(CoalQuarryMod.SPEED_MODULE_3.get()));
        assertEquals(1, inv.countItem(CoalQuarryMod.SILK_TOUCH_MODULE.get()));
        // Removing the modules returns the area to 7 and the border to x -3, z -1, size 7, with 20
        // ticks a block.
        assertEquals(7, quarry.getEffectiveRadius());
        assertEquals(List.of(-3, -1, 7), List.of(border(game).getStartX(), border(game).getStartZ(), border(game).getGridSize()));
        assertTrue(game.render(0, 0).texts().contains("7x7"));
        assertEquals(20, quarry.getEffectiveTicksPerBlock());
        assertFalse(quarry.getStats().silkTouch);
        // Fortune II was in the whole time; only silk touch held it at 0.
        assertEquals(2, quarry.getStats().fortuneLevel, "fortune comes back once silk touch is out");
    }

    @Test
    void eachModuleTooltipShowsItsTierAndEffectLinesAndTheVoidFilterOnlyItsEffectLines() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        install(quarry, CoalQuarryMod.RADIUS_MODULE_2.get(), CoalQuarryMod.SPEED_MODULE_3.get(),
                CoalQuarryMod.FORTUNE_MODULE_1.get(), CoalQuarryMod.FUEL_EFFICIENCY_MODULE_2.get(),
                CoalQuarryMod.SILK_TOUCH_MODULE.get(), CoalQuarryMod.VOID_FILTER_MODULE.get());
        game.use(TestGame.QUARRY);
        List<List<String>> expected = List.of(
                List.of("Radius Module II", "Tier II", "Area: +14 blocks per side"),
                List.of("Speed Module III", "Tier III", "Mining speed: 3.0x"),
                List.of("Fortune Module I", "Tier I", "Fortune I"),
                List.of("Fuel Efficiency Module II", "Tier II", "Fuel efficiency: 2.0x (16 blocks per coal)"),
                List.of("Silk Touch Module", "Tier I", "Mined blocks drop themselves (Silk Touch)"),
                List.of("Void Filter Module", "Filter slots: 4", "Sneak and use to configure"));
        for (int i = 0; i < 6; i++) {
            assertEquals(expected.get(i), game.render(moduleX(i), moduleY(i)).tooltipLines(), "slot " + i);
        }
    }

    @Test
    void radiusModulesAddUp() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        game.tick(1);
        game.level().setBlock(new BlockPos(-14, -61, -28), Blocks.DIRT.defaultBlockState(), 3);
        game.level().setBlock(new BlockPos(-7, -61, -14), Blocks.DIRT.defaultBlockState(), 3);
        install(quarry, CoalQuarryMod.RADIUS_MODULE_1.get(), CoalQuarryMod.RADIUS_MODULE_2.get());
        assertEquals(28, quarry.getEffectiveRadius());
        // Across these tests the start x is -3, -7 and -14 for sizes 7, 14 and 28, each minus half
        // the size rounded toward zero.
        assertEquals(List.of(-14, -1, 28), List.of(border(game).getStartX(), border(game).getStartZ(), border(game).getGridSize()));
        // The new far corner (-14, -28) and the old far corner (-7, -14) are both inside, so both
        // are queued.
        assertEquals(2, quarry.getPendingClearPositions().size());
    }
}
