package com.quariza.coalquarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The XP Collector gathers a quarry's ore XP and fills bottles by hand and in its screen. */
class XPCollectorTest {
    /**
     * The collector stands directly east of the quarry block.
     */
    private static final BlockPos COLLECTOR = TestGame.QUARRY.east();
    /**
     * Top-left corner of the menu screen, taken from TestGame; every click point and pixel point
     * below is an offset from it.
     */
    private static final int L = TestGame.LEFT, T = TestGame.TOP;
    /** Screen points of the input and output slots and of the first main-inventory slots (menu 2, 3). */
    private static final int IN_X = L + 64, OUT_X = L + 124, SLOT_Y = T + 43, INV_Y = T + 92;
    /**
     * Expected ARGB of the filled and the empty columns of the rendered XP bar.
     */
    private static final int BAR_GREEN = 0xFF80FF20, BAR_DARK = 0xFF373737;

    /**
     * Places the collector facing north and returns its block entity; the cast fails if the placed
     * block creates no XPCollectorBlockEntity.
     */
    private static XPCollectorBlockEntity collector(StandInGame game, BlockPos pos) {
        game.place(pos, CoalQuarryMod.XP_COLLECTOR_BLOCK.get(), Direction.NORTH);
        return (XPCollectorBlockEntity) game.level().getBlockEntity(pos);
    }

    /** A fuelled quarry over an empty pit with the blocks laid in its digging order on the top layer. */
    private static CoalQuarryDiggerBlockEntity quarryOverRow(StandInGame game, List<Block> blocks) {
        // Starts from a pit of air, so only the blocks laid here are dug.
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.AIR);
        for (int i = 0; i < blocks.size(); i++) {
            // Flag 3 notifies neighbours and clients, as a normal placement does.
            game.level().setBlock(cell(i), blocks.get(i).defaultBlockState(), 3);
        }
        TestGame.fuel(quarry, 64);
        return quarry;
    }

    /** The i-th cell of the snake: rows run east then west, from the corner (-3, -1) northward. */
    private static BlockPos cell(int i) {
        // Seven cells per row; for example i = 9 is row 1, which runs west, so dx = 6 - 2 = 4 and
        // the cell is (1, -62, -2), while i = 0 is (-3, -62, -1).
        int row = i / 7;
        int dx = row % 2 == 0 ? i % 7 : 6 - i % 7;
        return new BlockPos(-3 + dx, -62, -1 - row);
    }

    private static void mine(StandInGame game, int cell) {
        // Ticks at most 400 times and stops as soon as the cell is air, so a stalled dig fails the
        // assert below instead of hanging.
        for (int t = 0; t < 400 && !game.level().getBlockState(cell(cell)).isAir(); t++) game.tick(1);
        assertTrue(game.level().getBlockState(cell(cell)).isAir(), "cell " + cell + " mined");
    }

    private static AbstractContainerMenu clientMenu(StandInGame game) {
        return ((AbstractContainerScreen<?>) game.screen()).getMenu();
    }

    @Test
    void aQuarryMiningOresBesideTheCollectorGivesItEachOresXp() {
        StandInGame game = TestGame.start();
        // Inclusive {min, max} XP per block; the insertion order of the LinkedHashMap decides that
        // block i is laid in cell i.
        Map<Block, int[]> xp = new LinkedHashMap<>();
        xp.put(Blocks.COAL_ORE, new int[] {0, 2});
        xp.put(Blocks.DEEPSLATE_COAL_ORE, new int[] {0, 2});
        xp.put(Blocks.LAPIS_ORE, new int[] {2, 5});
        xp.put(Blocks.DEEPSLATE_LAPIS_ORE, new int[] {2, 5});
        xp.put(Blocks.DIAMOND_ORE, new int[] {3, 7});
        xp.put(Blocks.DEEPSLATE_DIAMOND_ORE, new int[] {3, 7});
        xp.put(Blocks.EMERALD_ORE, new int[] {3, 7});
        xp.put(Blocks.DEEPSLATE_EMERALD_ORE, new int[] {3, 7});
        xp.put(Blocks.REDSTONE_ORE, new int[] {1, 5});
        xp.put(Blocks.DEEPSLATE_REDSTONE_ORE, new int[] {1, 5});
        xp.put(Blocks.NETHER_QUARTZ_ORE, new int[] {2, 5});
        xp.put(Blocks.NETHER_GOLD_ORE, new int[] {0, 1});
        xp.put(Blocks.SCULK, new int[] {1, 1});
        xp.put(Blocks.SCULK_CATALYST, new int[] {1, 1});
        xp.put(Blocks.SCULK_SENSOR, new int[] {1, 1});
        xp.put(Blocks.SCULK_SHRIEKER, new int[] {1, 1});
        xp.put(Blocks.SPAWNER, new int[] {15, 43});
        // Iron ore and stone must add nothing.
        xp.put(Blocks.IRON_ORE, new int[] {0, 0});
        xp.put(Blocks.STONE, new int[] {0, 0});
        // Nineteen blocks, so the snake fills cells 0 to 18 across three rows.
        List<Block> blocks = List.copyOf(xp.keySet());
        quarryOverRow(game, blocks);
        XPCollectorBlockEntity collector = collector(game, COLLECTOR);
        int stored = 0;
        for (int i = 0; i < blocks.size(); i++) {
            mine(game, i);
            // Each cell's gain is the stored total after mining it minus the total before.
            int gained = collector.getStoredXP() - stored;
            int[] range = xp.get(blocks.get(i));
            assertTrue(gained >= range[0] && gained <= range[1], blocks.get(i) + " gave " + gained);
            stored = collector.getStoredXP();
        }
    }

    @Test
    void theStoreStopsAt1000AFullCollectorPassesXpOnAndSilkTouchGivesNone() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = quarryOverRow(game, List.of(Blocks.DIAMOND_ORE, Blocks.DIAMOND_ORE, Blocks.DIAMOND_ORE));
        XPCollectorBlockEntity first = collector(game, TestGame.QUARRY.west()); // west is asked before east
        XPCollectorBlockEntity second = collector(game, COLLECTOR);
        // At 998, one diamond ore worth 3 to 7 would pass 1000, so the store must stop at the cap.
        first.addXP(998);
        mine(game, 0);
        assertEquals(1000, first.getStoredXP());
        // Taken after cell 0, so any overflow from that ore is not counted in the next gain.
        int before = second.getStoredXP();
        // With the first collector full, the whole XP of this ore is expected to reach the second.
        mine(game, 1);
        assertEquals(1000, first.getStoredXP());
        int gained = second.getStoredXP() - before;
        assertTrue(gained >= 3 && gained <= 7, "the full collector passed " + gained + " on");

        // Puts a silk touch module in module slot 0; the third ore must then add no XP.
        quarry.getModuleInventory().setStackInSlot(0, new ItemStack(CoalQuarryMod.SILK_TOUCH_MODULE.get()));
        mine(game, 2);
        assertEquals(before + gained, second.getStoredXP());
    }

    @Test
    void aGlassBottleUsedOnTheCollectorTakesSevenXpIntoAnExperienceBottle() {
        StandInGame game = TestGame.start();
        XPCollectorBlockEntity collector = collector(game, COLLECTOR);
        // 10 XP fills one bottle at 7, leaving 3, too few for a second.
        collector.addXP(10);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 3));
        game.use(COLLECTOR);
        Inventory inventory = game.player().getInventory();
        assertEquals(3, collector.getStoredXP());
        assertEquals(2, inventory.countItem(Items.GLASS_BOTTLE));
        assertEquals(1, inventory.countItem(Items.EXPERIENCE_BOTTLE));
        assertNull(game.screen());

        // A second use with 3 stored must change nothing.
        game.use(COLLECTOR);
        assertEquals(3, collector.getStoredXP());
        assertEquals(2, inventory.countItem(Items.GLASS_BOTTLE));
        assertEquals(1, inventory.countItem(Items.EXPERIENCE_BOTTLE));
        assertNull(game.screen(), "a held bottle never opens the screen");
    }

    @Test
    void withAFullInventoryTheBottleDropsAndTheNewXpIsSentAtOnce() {
        StandInGame game = TestGame.start();
        XPCollectorBlockEntity collector = collector(game, COLLECTOR);
        // 20 - 7 = 13 is expected in the update packet.
        collector.addXP(20);
        Inventory inventory = game.player().getInventory();
        // All 36 slots hold stone, so the new experience bottle has no room and must land on the
        // ground.
        for (int i = 0; i < 36; i++) inventory.setItem(i, new ItemStack(Items.STONE, 64));
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));
        game.use(COLLECTOR);
        assertEquals(1, inventory.countItem(Items.GLASS_BOTTLE));
        assertEquals(List.of(Items.EXPERIENCE_BOTTLE), game.itemsOnGround().stream().map(ItemStack::getItem).toList());
        // The last update packet for the collector must already carry 13 without a tick, so the
        // change is sent during the use.
        ClientboundBlockEntityDataPacket update = (ClientboundBlockEntityDataPacket) game.level().getLastBlockEntityUpdate(COLLECTOR);
        assertEquals(13, update.getTag().getInt("StoredXP"));
    }

    @Test
    void itsScreenShowsTheStoreAndFillsBottlesOneATickWithShiftClicksMovingThem() {
        StandInGame game = TestGame.start();
        XPCollectorBlockEntity collector = collector(game, COLLECTOR);
        // 250 of 1000 on a 160-pixel bar gives 40 green columns.
        collector.addXP(250);
        Inventory inventory = game.player().getInventory();
        inventory.setItem(9, new ItemStack(Items.GLASS_BOTTLE, 5));
        inventory.setItem(10, new ItemStack(Items.GLASS_BOTTLE, 3));
        game.use(COLLECTOR);
        assertInstanceOf(XPCollectorScreen.class, game.screen());
        GuiGraphics g = game.render(0, 0);
        assertTrue(g.texts().containsAll(List.of("XP Collector", "XP: 250 / 1000")), g.texts().toString());
        // The bar starts at L + 8, so column 39 is the last green one and column 40 the first dark
        // one.
        assertEquals(BAR_GREEN, g.pixelAt(L + 8 + 39, T + 62), "250 of 1000 fills 40 of 160 pixels");
        assertEquals(BAR_DARK, g.pixelAt(L + 8 + 40, T + 62));

        // Picks up the 5 glass bottles in inventory slot 9, then drops them into the input slot.
        game.click(L + 16, INV_Y);
        game.click(IN_X, SLOT_Y);
        AbstractContainerMenu menu = game.player().containerMenu;
        assertEquals(5, menu.getSlot(0).getItem().getCount());
        // One tick turns one glass bottle into one experience bottle.
        game.tick(1);
        assertEquals(4, menu.getSlot(0).getItem().getCount());
        assertEquals(Items.EXPERIENCE_BOTTLE, menu.getSlot(1).getItem().getItem());
        // After 4 ticks: 5 - 4 = 1 glass bottle, 4 experience bottles and 250 - 4 * 7 = 222 XP.
        game.tick(3);
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertEquals(4, menu.getSlot(1).getItem().getCount());
        assertEquals(222, collector.getStoredXP());
        assertTrue(game.render(0, 0).texts().contains("XP: 222 / 1000"));

        // Shift-clicking the output moves all 4 experience bottles into the player inventory.
        game.shiftClick(OUT_X, SLOT_Y);
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        assertEquals(4, inventory.countItem(Items.EXPERIENCE_BOTTLE));
        // Shift-clicking inventory slot 10 adds its 3 glass bottles to the 1 already in the input,
        // giving 4.
        game.shiftClick(L + 34, INV_Y);
        assertEquals(4, menu.getSlot(0).getItem().getCount());
        assertTrue(inventory.getItem(10).isEmpty());
        // The client screen's menu must show the same count, so the server change has been synced.
        assertEquals(4, clientMenu(game).getSlot(0).getItem().getCount());
    }

    @Test
    void fillingNeedsSevenXpAndRoomAndTheSlotsTakeOnlyTheirBottles() {
        StandInGame game = TestGame.start();
        XPCollectorBlockEntity collector = collector(game, COLLECTOR);
        // 13 XP is enough for one bottle (13 - 7 = 6) but not for a second.
        collector.addXP(13);
        Inventory inventory = game.player().getInventory();
        inventory.setItem(9, new ItemStack(Items.STONE, 2));
        inventory.setItem(10, new ItemStack(Items.GLASS_BOTTLE, 5));
        game.use(COLLECTOR);
        AbstractContainerMenu menu = game.player().containerMenu;

        // Stone in inventory slot 9 must not move on a shift-click.
        game.shiftClick(L + 16, INV_Y); // stone stays
        assertEquals(2, inventory.getItem(9).getCount());
        // Carries the stone and tries the input slot, then the output slot; it must stay on the
        // cursor.
        game.click(L + 16, INV_Y);
        game.click(IN_X, SLOT_Y);
        game.click(OUT_X, SLOT_Y);
        assertEquals(Items.STONE, menu.getCarried().getItem(), "neither slot takes stone");
        // Returns the stone to slot 9 and picks up the 5 glass bottles from slot 10; the output
        // must refuse them before they go into the input.
        game.click(L + 16, INV_Y);
        game.click(L + 34, INV_Y);
        game.click(OUT_X, SLOT_Y);
        assertEquals(Items.GLASS_BOTTLE, menu.getCarried().getItem(), "the output takes no glass bottle");
        game.click(IN_X, SLOT_Y);

        // Five ticks, but only one bottle fills before XP drops below 7.
        game.tick(5);
        assertEquals(6, collector.getStoredXP(), "one bottle, then too little XP");
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        assertEquals(4, menu.getSlot(0).getItem().getCount());

        // With 106 XP but a full stack of 64 in the output, three ticks must fill nothing.
        collector.addXP(100);
        collector.getBottleInventory().setStackInSlot(1, new ItemStack(Items.EXPERIENCE_BOTTLE, 64));
        game.tick(3);
        assertEquals(106, collector.getStoredXP(), "a full output stops filling");
        assertEquals(4, menu.getSlot(0).getItem().getCount());
    }

    @Test
    void storedXpAndBottlesSurviveSaveAndReload() {
        StandInGame game = TestGame.start();
        XPCollectorBlockEntity collector = collector(game, COLLECTOR);
        collector.addXP(100);
        collector.getBottleInventory().setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE, 3));
        collector.getBottleInventory().setStackInSlot(1, new ItemStack(Items.EXPERIENCE_BOTTLE, 2));
        // Reloads the world; the block entity is fetched again because the old instance is not
        // expected to be the live one.
        game.saveAndReload();
        XPCollectorBlockEntity reloaded = (XPCollectorBlockEntity) game.level().getBlockEntity(COLLECTOR);
        assertEquals(100, reloaded.getStoredXP());
        assertEquals(3, count(reloaded, 0, Items.GLASS_BOTTLE));
        assertEquals(2, count(reloaded, 1, Items.EXPERIENCE_BOTTLE));
        // One tick after reload fills a bottle: 100 - 7 = 93, and the output goes from 2 to 3.
        game.tick(1);
        assertEquals(93, reloaded.getStoredXP());
        assertEquals(3, count(reloaded, 1, Items.EXPERIENCE_BOTTLE));
    }

    /**
     * Returns 0 when the slot is empty or holds a different item.
     */
    private static int count(XPCollectorBlockEntity collector, int slot, Item item) {
        ItemStack stack = collector.getBottleInventory().getStackInSlot(slot);
        return stack.is(item) ? stack.getCount() : 0;
    }
}
