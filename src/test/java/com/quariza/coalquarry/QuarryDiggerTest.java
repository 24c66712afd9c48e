/*
 * Runs the coal quarry digger in a live game started by TestGame.start and checks it end to end:
 * placement and facing, the screen's fuel slot and output buttons, surface clearing before the
 * border, snake-order mining, coal burned per block, redstone halting, cleanup on break, and what
 * a save and reload keeps. Each test lays out blocks with set, moves time with tickUntil or
 * game.tick, and reads results back from the block entity, the entity counts and the rendered
 * screen. The game field is built per test instance, so under JUnit's default per-method lifecycle
 * each test gets a fresh world.
 */
package com.quariza.coalquarry;

import static com.quariza.coalquarry.TestGame.LEFT;
import static com.quariza.coalquarry.TestGame.QUARRY;
import static com.quariza.coalquarry.TestGame.TOP;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The Coal Quarry Digger places, digs, burns coal, outputs, halts, cleans up and saves as the game plays it. */
class QuarryDiggerTest {

    private final StandInGame game = TestGame.start();
    /**
     * GUI-relative centres of the output buttons. Tests add LEFT and TOP to get screen points, and
     * read the button colour from the pixel 5 left and 5 up: 0xFF555555 before a side is chosen,
     * 0xFF00AA00 once it is selected.
     */
    private static final int[][] BUTTONS = {{150, 33}, {138, 45}, {162, 45}}; // up, left, right

    /**
     * Checks done before each tick, so it stops on the first tick the condition holds. It fails
     * the test if the condition is still false after max ticks; the check after the loop also
     * covers max of zero.
     */
    private void tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) game.tick(1);
        if (!done.getAsBoolean()) fail("not reached in " + max + " ticks");
    }

    /**
     * Looks the block entity up again on every call instead of caching it, so after saveAndReload
     * callers get the instance the level holds now.
     */
    private CoalQuarryDiggerBlockEntity quarry() {
        return (CoalQuarryDiggerBlockEntity) game.level().getBlockEntity(QUARRY);
    }

    /**
     * Flag 3 makes setBlock notify neighbours and send the change to clients, as placing a block
     * in play would.
     */
    private void set(Block block, BlockPos... positions) {
        for (BlockPos pos : positions) game.level().setBlock(pos, block.defaultBlockState(), 3);
    }

    private boolean is(BlockPos pos, Block block) {
        return game.level().getBlockState(pos).is(block);
    }

    /**
     * Adds up counts over every matching stack on the ground, so drops spread over several item
     * entities still sum to one number.
     */
    private int onGround(Item item) {
        return game.itemsOnGround().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private int drills() {
        return game.entities(QuarryDrillEntity.class).size();
    }

    private int borders() {
        return game.entities(QuarryBorderEntity.class).size();
    }

    private ItemStack fuel() {
        return quarry().getFuelInventory().getStackInSlot(0);
    }

    /**
     * Overwrites hotbar slots from 0 on. The menu has 1 fuel slot, 6 module slots and 27 main
     * inventory slots first, so hotbar slot i is menu slot 34 + i.
     */
    private void give(ItemStack... hotbar) {
        for (int i = 0; i < hotbar.length; i++) game.player().getInventory().items.set(i, hotbar[i]);
    }

    /**
     * Slot x and y give the top-left corner of a 16-pixel slot, so adding 8 clicks its centre;
     * LEFT and TOP move the point from GUI to screen space.
     */
    private void slot(int index, boolean shift) {
        var s = game.player().containerMenu.getSlot(index);
        if (shift) game.shiftClick(LEFT + s.x + 8, TOP + s.y + 8); else game.click(LEFT + s.x + 8, TOP + s.y + 8);
    }

    @Test
    void diggerFacesThePlayerDigsTheFarSquareAndItsScreenTakesOnlyCoalOrCharcoalAsFuel() {
        // Placed with EAST, the block's FACING is expected to be WEST, the opposite side, and the
        // dig square then lies at x 1..7.
        game.place(QUARRY, CoalQuarryMod.COAL_QUARRY_DIGGER_BLOCK.get(), Direction.EAST);
        assertEquals(Direction.WEST, game.level().getBlockState(QUARRY).getValue(ChestBlock.FACING));
        BlockPos near = new BlockPos(1, -62, -3), far = new BlockPos(7, -62, 3); // corners of x 1..7, z -3..3
        // Both blocks sit on row z 0, one step outside the square's x range on either side, so
        // mining either one would mean the area is off by one.
        BlockPos behind = new BlockPos(-1, -62, 0), beyond = new BlockPos(8, -62, 0);
        set(Blocks.STONE, near, far, behind, beyond);
        // Charcoal lands in menu slot 34, coal in 35 and stone in 36.
        give(new ItemStack(Items.CHARCOAL, 5), new ItemStack(Items.COAL, 3), new ItemStack(Items.STONE, 4));

        assertTrue(game.use(QUARRY).consumesAction() && game.screen() instanceof CoalQuarryDiggerScreen);
        // 1 fuel slot + 6 module slots + 36 player inventory slots.
        assertEquals(1 + 6 + 36, assertInstanceOf(CoalQuarryDiggerMenu.class, game.player().containerMenu).slots.size());
        var g = game.render(0, 0);
        assertTrue(g.texts().containsAll(List.of("Coal Quarry Digger", "7x7", "↑", "←", "→")), g.texts().toString());
        // Before any output side is picked, all three buttons show the unselected grey.
        for (int[] b : BUTTONS) assertEquals(0xFF555555, g.pixelAt(LEFT + b[0] - 5, TOP + b[1] - 5));

        // Shift-clicking the stone must leave it where it is; a plain click then picks it up, and
        // clicking the fuel slot must leave both the slot empty and the stone still carried.
        slot(36, true); // stone: neither shift-click nor click puts it in
        slot(36, false);
        slot(0, false);
        assertTrue(fuel().isEmpty() && game.player().containerMenu.getCarried().is(Items.STONE));
        // Puts the carried stone back so the cursor is empty for the charcoal step.
        slot(36, false);
        slot(34, false); // charcoal by click, back out by shift-click
        slot(0, false);
        assertTrue(fuel().is(Items.CHARCOAL) && fuel().getCount() == 5);
        slot(0, true);
        assertTrue(fuel().isEmpty());
        slot(35, true); // coal by shift-click
        assertTrue(fuel().is(Items.COAL) && fuel().getCount() == 3);

        // Waits for both corner stones; the extra 40 ticks give the quarry time to touch behind or
        // beyond if its area were wrong.
        tickUntil(() -> quarry().getTotalBlocksMined() == 2, 600);
        game.tick(40);
        assertTrue(is(near, Blocks.AIR) && is(far, Blocks.AIR));
        assertTrue(is(behind, Blocks.STONE) && is(beyond, Blocks.STONE));
        assertEquals(2, onGround(Items.COBBLESTONE));
    }

    @Test
    void theBorderClearsTheSurfaceForOneCoalPerEightBlocksOrWaitsAndThenBuildsItsEightElements() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        List<BlockPos> surface = new ArrayList<>();
        for (int x = -3; x <= 3; x++) surface.add(new BlockPos(x, -61, -1));
        surface.add(new BlockPos(0, -60, -4));
        // Covers a full row of seven at y -61, one block a level higher and the block on top of
        // the quarry.
        surface.add(QUARRY.above()); // 9 blocks: 2 coal
        BlockPos bedrock = new BlockPos(1, -61, -4), beside = new BlockPos(4, -61, -1), behind = new BlockPos(0, -61, -8);
        surface.forEach(p -> set(Blocks.STONE, p));
        set(Blocks.STONE, beside, behind);
        set(Blocks.BEDROCK, bedrock);

        // One coal is less than nine blocks need, so after 5 ticks nothing is cleared, no border
        // exists and the coal is untouched: clearing waits for the full amount.
        TestGame.fuel(q, 1);
        game.tick(5);
        assertTrue(surface.stream().allMatch(p -> is(p, Blocks.STONE)) && borders() == 0);
        assertEquals(1, fuel().getCount());

        TestGame.fuel(q, 2);
        // A single tick clears all nine blocks, and the stack ends empty because both coal are
        // burned.
        game.tick(1);
        assertTrue(surface.stream().allMatch(p -> is(p, Blocks.AIR)));
        // Bedrock is never cleared, and the stones at x 4 and z -8 lie outside the surface area.
        assertTrue(is(bedrock, Blocks.BEDROCK) && is(beside, Blocks.STONE) && is(behind, Blocks.STONE));
        assertTrue(fuel().isEmpty() && q.isBorderInstalled());
        assertEquals(9, onGround(Items.COBBLESTONE));
        QuarryBorderEntity border = game.entities(QuarryBorderEntity.class).get(0);
        // Border origin x -3, z -1, size 7, facing south.
        assertEquals(List.of(-3, -1, 7, Direction.SOUTH), List.of(border.getStartX(), border.getStartZ(), border.getGridSize(), border.getFacing()));
        List<Integer> progress = new ArrayList<>();
        // Samples before each 15-tick step, at ticks 0, 15, ..., 135: one element appears per 15
        // ticks until all eight are built, and progress then stays at 8.
        for (int i = 0; i < 10; i++, game.tick(15)) progress.add(border.getInstallProgress());
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 8), progress);
        assertEquals(1, borders());
    }

    @Test
    void minesLayerByLayerInSnakeOrderWithTheDrillSkippingLiquidsAndBedrockThenIdles() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.AIR);
        // Snake cells 0, 6, 7, 13 of the top layer, then cells 15 and 0 of the next one
        List<BlockPos> expected = List.of(new BlockPos(-3, -62, -1), new BlockPos(3, -62, -1), new BlockPos(3, -62, -2),
                new BlockPos(-3, -62, -2), new BlockPos(-2, -63, -3), new BlockPos(-3, -63, -1));
        // Cell 7, at x 3 z -2, is diamond ore so its drop can be told apart; the other five are
        // stone.
        expected.forEach(p -> set(p.getZ() == -2 && p.getX() == 3 ? Blocks.DIAMOND_ORE : Blocks.STONE, p));
        // Water sits in the first row between cells 0 and 6; it must stay water and must not show
        // up in the break order.
        BlockPos water = new BlockPos(0, -62, -1);
        set(Blocks.WATER, water);
        TestGame.fuel(q, 2);
        game.use(QUARRY);

        List<BlockPos> order = new ArrayList<>();
        List<Integer> stages = new ArrayList<>();
        boolean arrow = false;
        // Runs until all six blocks are gone, with a 2000-tick cap so a stall ends the loop and
        // the order check fails.
        for (int t = 0; t < 2000 && order.size() < expected.size(); t++) {
            game.tick(1);
            BlockPos target = q.getCurrentTarget();
            if (target != null && q.getBreakProgress() > 0) {
                QuarryDrillEntity drill = game.entities(QuarryDrillEntity.class).get(0);
                // While a block is breaking, the drill must sit over the centre of the target
                // block's column.
                assertEquals(List.of(target.getX() + 0.5, target.getZ() + 0.5), List.of(drill.getX(), drill.getZ()));
                // Destroy stages are taken only for the first block, giving one entry per tick of
                // progress 1..19.
                if (order.isEmpty()) stages.add(game.level().getDestroyStage(target));
                if (!arrow && q.getBreakProgress() >= 10) {
                    arrow = true;
                    // With the screen open, a break progress of 10 or more must draw the
                    // background plus the progress arrow.
                    assertEquals(2, game.render(0, 0).blits().size(), "background and progress arrow");
                }
            }
            // A block is added on the first tick it turns to air, so order records the actual
            // break order.
            for (BlockPos pos : expected) if (!order.contains(pos) && is(pos, Blocks.AIR)) order.add(pos);
        }
        assertEquals(expected, order);
        // 20 ticks a block: progress 1..19 shows stages 0..9, the 20th breaks it
        assertEquals(List.of(0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9), stages);
        assertTrue(arrow);
        // Five stone drop five cobblestone and the diamond ore drops one diamond.
        assertEquals(List.of(5, 1), List.of(onGround(Items.COBBLESTONE), onGround(Items.DIAMOND)));

        // With nothing left to mine, 50 ticks later the drill is removed and there is no target.
        game.tick(50);
        assertTrue(drills() == 0 && q.getCurrentTarget() == null);
        // The bedrock floor at y -64 is not mined.
        assertTrue(is(water, Blocks.WATER) && is(new BlockPos(0, -64, -4), Blocks.BEDROCK));
        // Six blocks are fewer than eight, so both coal are still there.
        assertEquals(List.of(6L, 2), List.of(q.getTotalBlocksMined(), fuel().getCount()));
        assertEquals(1, game.render(0, 0).blits().size(), "no arrow while idle");
    }

    @Test
    void oneCoalBurnsPerEightBlocksAndWithoutCoalItStopsAndRemovesTheDrill() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        // Speed module III cuts a block to 6 ticks, keeping the waits short.
        q.getModuleInventory().setStackInSlot(0, new ItemStack(CoalQuarryMod.SPEED_MODULE_3.get()));
        TestGame.fuel(q, 1);
        // After seven blocks the coal is unburned; the eighth block burns it.
        tickUntil(() -> q.getTotalBlocksMined() == 7, 1000);
        assertEquals(1, fuel().getCount());
        tickUntil(() -> q.getTotalBlocksMined() == 8, 200);
        assertTrue(fuel().isEmpty());
        // One tick after the coal runs out, the drill is removed.
        game.tick(1);
        assertEquals(0, drills());
        game.tick(200);
        // Snake cells 0..6 are row z -1 from x -3 to 3 and cell 7 is x 3 at z -2, so cell 8, the
        // ninth block, is x 2 at z -2.
        BlockPos ninth = new BlockPos(2, -62, -2);
        assertTrue(q.getTotalBlocksMined() == 8 && is(ninth, Blocks.STONE));
        // New coal resumes mining with that same ninth block.
        TestGame.fuel(q, 1);
        tickUntil(() -> q.getTotalBlocksMined() == 9, 200);
        assertTrue(is(ninth, Blocks.AIR));
    }

    @Test
    void theScreenBlinksACoalWarningWhileQueuedSurfaceWaitsForCoal() throws InterruptedException {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        game.tick(1); // an empty surface needs no coal for the border
        set(Blocks.STONE, new BlockPos(-7, -60, -12), new BlockPos(5, -61, -3));
        give(new ItemStack(CoalQuarryMod.RADIUS_MODULE_1.get()), new ItemStack(Items.COAL, 2));
        game.use(QUARRY);
        slot(34, true); // radius module: the new surface is queued, with no coal to clear it
        // Exactly the two placed stones are queued for clearing.
        assertEquals(2, q.getPendingClearPositions().size());

        Set<Integer> colours = new HashSet<>();
        // The blink changes with no game ticks, so the loop sleeps on real time, sampling every 40
        // ms for up to 2 seconds until both warning reds have been seen.
        for (long end = System.currentTimeMillis() + 2000; colours.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(40)) {
            colours.add(game.render(0, 0).pixelAt(LEFT + 82, TOP + 20));
        }
        assertEquals(Set.of(0xFFFF0000, 0xFFAA0000), colours);
        assertTrue(game.render(LEFT + 85, TOP + 25).tooltipLines().contains("Needs coal or charcoal"));

        // Shift-clicks the coal into the fuel slot; two ticks later the queue is empty and the
        // warning pixel is neither red.
        slot(35, true);
        game.tick(2);
        assertTrue(q.getPendingClearPositions().isEmpty());
        assertFalse(Set.of(0xFFFF0000, 0xFFAA0000).contains(game.render(0, 0).pixelAt(LEFT + 82, TOP + 20)));
    }

    @Test
    void outputButtonsSendDropsToTheChestOnThatSideAndWhatDoesNotFitPopsAbove() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        TestGame.fuel(q, 5);
        game.tick(1); // the border is in, so a chest above the quarry stays
        // Chest i sits on side sides[i], which button i selects: above, west and east of the
        // quarry.
        BlockPos[] chests = {QUARRY.above(), QUARRY.west(), QUARRY.east()};
        Direction[] sides = {Direction.UP, Direction.WEST, Direction.EAST};
        for (BlockPos pos : chests) game.place(pos, Blocks.CHEST, Direction.NORTH);
        game.use(QUARRY);
        for (int i = 0; i < 3; i++) {
            var items = ((ChestBlockEntity) game.level().getBlockEntity(chests[i])).getItems();
            // Fills all 27 slots of the east chest with full dirt stacks so nothing more fits.
            if (i == 2) for (int s = 0; s < 27; s++) items.setStackInSlot(s, new ItemStack(Items.DIRT, 64));
            game.click(LEFT + BUTTONS[i][0], TOP + BUTTONS[i][1]);
            assertEquals(sides[i], q.getOutputDirection());
            assertEquals(0xFF00AA00, game.render(0, 0).pixelAt(LEFT + BUTTONS[i][0] - 5, TOP + BUTTONS[i][1] - 5));
            long mined = q.getTotalBlocksMined();
            tickUntil(() -> q.getTotalBlocksMined() == mined + 1, 400);
            // The up and west chests receive the cobblestone in their first slot; the full east
            // chest does not.
            assertEquals(i < 2, items.getStackInSlot(0).is(Items.COBBLESTONE), sides[i].toString());
            // The ground count is cumulative, so it stays 0 through the first two sides and
            // reaches 1 only when the full east chest overflows.
            assertEquals(i == 2 ? 1 : 0, onGround(Items.COBBLESTONE));
        }
    }

    @Test
    void outputRequestsForDownTheDigSideNullOrFromAfarAreIgnored() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        // DOWN is rejected, and so is NORTH, the side the dig area lies on (z -1 and below).
        PacketDistributor.sendToServer(new SetOutputDirectionPayload(QUARRY, Direction.DOWN));
        PacketDistributor.sendToServer(new SetOutputDirectionPayload(QUARRY, Direction.NORTH));
        // From z 9.5 the player is too far for the request to count.
        game.player().moveTo(0.5, -61, 9.5);
        PacketDistributor.sendToServer(new SetOutputDirectionPayload(QUARRY, Direction.UP));
        assertNull(q.getOutputDirection());
        game.player().moveTo(0.5, -61, 2.5);
        // From z 2.5 UP is accepted, and a null request sent afterwards leaves it unchanged.
        PacketDistributor.sendToServer(new SetOutputDirectionPayload(QUARRY, Direction.UP));
        PacketDistributor.sendToServer(new SetOutputDirectionPayload(QUARRY, null));
        assertEquals(Direction.UP, q.getOutputDirection());
    }

    @Test
    void aRedstoneSignalHaltsTheBorderAndTheMiningUntilItIsRemoved() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        BlockPos redstone = QUARRY.south();
        set(Blocks.REDSTONE_BLOCK, redstone);
        TestGame.fuel(q, 3);
        // With a redstone signal next to it, 40 ticks with coal still build no border and spawn no
        // drill.
        game.tick(40);
        assertTrue(!q.isBorderInstalled() && drills() == 0);

        set(Blocks.AIR, redstone);
        // Progress 10 maps to destroy stage 5, the same halving seen in the stage list of the
        // snake test.
        tickUntil(() -> q.getBreakProgress() == 10, 300);
        BlockPos target = q.getCurrentTarget();
        assertEquals(5, game.level().getDestroyStage(target));
        set(Blocks.REDSTONE_BLOCK, redstone);
        // Restoring the signal resets progress to 0, removes the drill and clears the crack within
        // one tick.
        game.tick(1);
        assertTrue(q.getBreakProgress() == 0 && drills() == 0);
        assertEquals(-1, game.level().getDestroyStage(target), "the crack overlay is cleared");
        game.tick(200);
        assertTrue(q.getTotalBlocksMined() == 0 && is(target, Blocks.STONE));
        set(Blocks.AIR, redstone);
        // Without the signal, mining resumes on the same target block.
        tickUntil(() -> q.getTotalBlocksMined() == 1, 300);
        assertTrue(is(target, Blocks.AIR));
    }

    @Test
    void breakingTheDiggerRemovesItsDrillAndBorderAlsoRightAfterAReload() {
        // The second pass reuses the same world after the first pass destroyed its digger, this
        // time reloading before the break.
        for (boolean reload : new boolean[] {false, true}) {
            TestGame.fuel(TestGame.quarryOver(game, Blocks.STONE), 3);
            game.tick(40);
            if (reload) game.saveAndReload(); // the quarry then finds them by UUID
            assertEquals(List.of(1, 1), List.of(drills(), borders()));
            game.destroy(QUARRY);
            assertEquals(List.of(0, 0), List.of(drills(), borders()));
        }
    }

    @Test
    void aDrillAndBorderThatLoadAFewTicksAfterTheQuarryAreKeptAndNotSpawnedAgain() {
        TestGame.fuel(TestGame.quarryOver(game, Blocks.STONE), 3);
        tickUntil(() -> quarry().getTotalBlocksMined() == 1, 300);
        // After this reload mining continues and exactly one drill and one border exist, so the
        // ones that load late are kept instead of spawning new ones.
        game.saveAndReload(3);
        tickUntil(() -> quarry().getTotalBlocksMined() == 2, 300);
        assertEquals(List.of(1, 1), List.of(drills(), borders()));
    }

    @Test
    void saveAndReloadKeepFuelModulesAreaCountersOutputSideAndTheSurfaceQueue() {
        CoalQuarryDiggerBlockEntity q = TestGame.quarryOver(game, Blocks.STONE);
        q.getModuleInventory().setStackInSlot(0, new ItemStack(CoalQuarryMod.SPEED_MODULE_3.get()));
        TestGame.fuel(q, 5);
        PacketDistributor.sendToServer(new SetOutputDirectionPayload(QUARRY, Direction.WEST));
        tickUntil(() -> q.getTotalBlocksMined() == 3, 300);
        // Waits until the drill is mid-break so the reload happens in the BREAKING state.
        tickUntil(() -> game.entities(QuarryDrillEntity.class).get(0).getDrillState() == QuarryDrillEntity.DrillState.BREAKING, 100);
        game.saveAndReload();
        QuarryDrillEntity drill = game.entities(QuarryDrillEntity.class).get(0);
        assertEquals(QuarryDrillEntity.DrillState.BREAKING, TestGame.clientCopy(drill).getDrillState(), "clients see it still breaking");
        CoalQuarryDiggerBlockEntity r = quarry();
        assertTrue(r.getModuleInventory().getStackInSlot(0).is(CoalQuarryMod.SPEED_MODULE_3.get()));
        // Three blocks are under eight, so all 5 coal remain; speed III gives 6 ticks a block;
        // three mined, three since the last coal, grid index 3 is the next cell; output west and
        // border kept.
        assertEquals(List.of(5, 6, 3L, 3, 3, Direction.WEST, true), List.of(fuel().getCount(), r.getEffectiveTicksPerBlock(),
                r.getTotalBlocksMined(), r.blocksMinedSinceFuelConsume, r.gridIndex, r.getOutputDirection(), r.isBorderInstalled()));
        tickUntil(() -> r.getTotalBlocksMined() == 4, 300);
        assertEquals(List.of(1, 1), List.of(drills(), borders()));

        // No coal, and a radius module on the installed border queues the new surface
        r.getFuelInventory().setStackInSlot(0, ItemStack.EMPTY);
        Set<BlockPos> surface = Set.of(new BlockPos(-7, -61, -1), new BlockPos(6, -60, -14), new BlockPos(-5, -61, -10));
        surface.forEach(p -> set(Blocks.STONE, p));
        // Installing the radius module on an installed border queues exactly those three stones.
        r.getModuleInventory().setStackInSlot(1, new ItemStack(CoalQuarryMod.RADIUS_MODULE_1.get()));
        assertEquals(surface, new HashSet<>(r.getPendingClearPositions()));
        game.saveAndReload();
        CoalQuarryDiggerBlockEntity s = quarry();
        // Radius 14 moves the start to x -7, z -1.
        assertEquals(List.of(14, -7, -1), List.of(s.getEffectiveRadius(), s.getStartX(), s.getStartZ()));
        assertEquals(surface, new HashSet<>(s.getPendingClearPositions()));
        game.tick(5);
        // Without coal, five ticks leave the queue waiting and the blocks in place.
        assertTrue(s.needsMoreCoal() && surface.stream().allMatch(p -> is(p, Blocks.STONE)));
        // One coal is enough for three blocks, and three ticks clear all of them.
        TestGame.fuel(s, 1);
        game.tick(3);
        assertTrue(surface.stream().allMatch(p -> is(p, Blocks.AIR)) && !s.needsMoreCoal());
    }
}
