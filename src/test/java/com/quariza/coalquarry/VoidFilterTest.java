/*
 * Tests the void filter module as the player edits it, both held in hand and installed in a
 * quarry. Screen clicks act on the client menu, and the tests check that the server menu, the
 * module stack and the quarry's stats end up agreeing. Coordinates come from the filter screen's
 * origin (125, 42) and the digger screen's TestGame.LEFT and TOP, and stock fills the inventory so
 * that menu slot numbers line up with known items. mineAndCollect runs the quarry for a given
 * number of blocks and returns what dropped, so the void and keep modes can be checked against
 * real mining. The last test checks when the filter menu closes and when the open request is
 * refused.
 */
package com.quariza.coalquarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The void filter, edited in hand and in the quarry, with its changes reaching the server. */
class VoidFilterTest {
    /**
     * The list a fresh module starts with, checked against the server menu as soon as the screen
     * first opens.
     */
    private static final Set<Item> DEFAULTS = Set.of(Items.COBBLESTONE, Items.COBBLED_DEEPSLATE, Items.DIRT, Items.GRAVEL);
    // Void filter screen (176 x 156): GUI origin (125, 42)
    private static final int MODE_X = 125 + 134 + 5, MODE_Y = 42 + 4 + 5;
    /**
     * Button positions are origin plus offset plus 5, a point a few pixels inside each button.
     */
    private static final int CLEAR_X = 125 + 73 + 5, CLEAR_Y = 42 + 56 + 5;
    // Digger screen's Filter button
    private static final int FILTER_X = TestGame.LEFT + 138 + 5, FILTER_Y = TestGame.TOP + 60 + 5;

    /**
     * The registered module item; its methods read and write filter state on a given stack.
     */
    private static VoidFilterModuleItem module() {
        return CoalQuarryMod.VOID_FILTER_MODULE.get();
    }

    /** Clicks a menu slot of the open screen. */
    private static void clickSlot(StandInGame game, int index) {
        // Slot coordinates are relative to the screen's origin, and 8 more reaches the centre of
        // the 16-pixel slot.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) game.screen();
        Slot slot = screen.getMenu().getSlot(index);
        game.click(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8);
    }

    /** The centre of filter slot i on the screen. */
    private static int[] filterSlot(int i) {
        // Filter slots form two columns 18 pixels apart: i % 2 picks the column and i / 2 the row,
        // and 9 centres the point, so slot 3 is at (222, 87).
        return new int[] {125 + 70 + (i % 2) * 18 + 9, 42 + 18 + (i / 2) * 18 + 9};
    }

    private static void clickFilterSlot(StandInGame game, int i) {
        game.click(filterSlot(i)[0], filterSlot(i)[1]);
    }

    /** The filter slots' tooltips name these items, slot by slot. */
    private static void assertSlotsShow(StandInGame game, List<Item> items) {
        // Hovering slot i must show item i's name as the first tooltip line, which checks the slot
        // order as well as the contents.
        for (int i = 0; i < items.size(); i++) {
            List<String> lines = game.render(filterSlot(i)[0], filterSlot(i)[1]).tooltipLines();
            assertEquals(new ItemStack(items.get(i)).getHoverName().getString(), lines.get(0), "slot " + i);
        }
    }

    private static VoidFilterMenu serverMenu(StandInGame game) {
        // The server-side open menu; assertInstanceOf fails if a different menu is open and
        // otherwise returns it already cast.
        return assertInstanceOf(VoidFilterMenu.class, game.player().containerMenu);
    }

    private static void assertMenusAgree(StandInGame game) {
        // The client menu comes from the screen and must be a separate object that still agrees on
        // mode and items; items are compared as lists, so order counts.
        VoidFilterMenu client = ((VoidFilterScreen) game.screen()).getMenu();
        VoidFilterMenu server = serverMenu(game);
        assertNotSame(client, server);
        assertEquals(server.isBlacklist(), client.isBlacklist(), "mode");
        assertEquals(server.getFilterItems(), client.getFilterItems(), "items");
    }

    /** Puts the stacks in the main inventory from index 9 on (filter menu slots 0.., digger menu slots 7..). */
    private static void stock(StandInGame game, Item... items) {
        // Filter menu slots 0 onward and digger menu slots 7 onward show inventory index 9 onward,
        // so the first stocked item is filter slot 0 or digger slot 7.
        for (int i = 0; i < items.length; i++) {
            game.player().getInventory().setItem(9 + i, new ItemStack(items[i]));
        }
    }

    private static void openInstalledFilter(StandInGame game) {
        // Opens the digger, then its Filter button, failing if either screen does not appear.
        game.use(TestGame.QUARRY);
        assertInstanceOf(CoalQuarryDiggerScreen.class, game.screen());
        game.click(FILTER_X, FILTER_Y);
        assertInstanceOf(VoidFilterScreen.class, game.screen());
    }

    @Test
    void sneakUsingAHeldFilterOpensItsScreenWhereInventoryClicksToggleUpToFourItems() {
        // The filter starts full with the four defaults, so stone can be added only after
        // cobblestone is toggled out.
        StandInGame game = TestGame.start();
        ItemStack held = new ItemStack(module());
        game.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        stock(game, Items.STONE, Items.COBBLESTONE);
        // Without sneaking the use passes and opens nothing.
        assertEquals(InteractionResult.PASS, game.useItem());
        assertNull(game.screen(), "only a sneaking use opens the filter");

        game.player().setShiftKeyDown(true);
        game.useItem();
        assertInstanceOf(VoidFilterScreen.class, game.screen());
        assertEquals(DEFAULTS, new HashSet<>(serverMenu(game).getFilterItems()));
        List<String> drawn = game.render(0, 0).texts();
        // The screen shows the blacklist label "VOID" and the count of listed items against the
        // four slots.
        assertTrue(drawn.containsAll(List.of("Void Filter", "VOID", "4/4")), drawn.toString());

        clickSlot(game, 0); // stone: the filter is full
        // A click on stone while all four slots are full leaves the held stack's list unchanged.
        assertEquals(DEFAULTS, module().getFilterItems(held));
        clickSlot(game, 1); // cobblestone: out
        clickSlot(game, 0); // stone: in
        Set<Item> expected = new HashSet<>(DEFAULTS);
        expected.remove(Items.COBBLESTONE);
        expected.add(Items.STONE);
        assertEquals(expected, module().getFilterItems(held));
        assertTrue(module().isBlacklist(held));
        assertEquals(expected, new HashSet<>(serverMenu(game).getFilterItems()));
        assertMenusAgree(game);
        // Both stocked items are still in the inventory, so a click only toggles an item's
        // membership in the filter.
        assertEquals(2, game.player().getInventory().countItem(Items.STONE) + game.player().getInventory().countItem(Items.COBBLESTONE),
                "clicks only toggle the filter, no item is moved");
    }

    @Test
    void theDiggersFilterButtonOpensTheInstalledModuleAndItsEditsReachTheQuarry() {
        // Installs a filter through the digger menu, edits it through the digger's Filter button,
        // and checks that the edit reaches the quarry and survives a save and reload.
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        stock(game, Items.STONE, Items.COBBLESTONE);
        game.player().getInventory().setItem(20, new ItemStack(module()));
        game.use(TestGame.QUARRY);
        // Before a filter is installed the button's text is absent and a click at its position
        // leaves the digger screen open.
        assertFalse(game.render(FILTER_X, FILTER_Y).texts().contains("Filter"), "no button without a filter");
        game.click(FILTER_X, FILTER_Y);
        assertInstanceOf(CoalQuarryDiggerScreen.class, game.screen());

        clickSlot(game, 7 + 11); // pick up the filter (inventory 20)
        clickSlot(game, 2); // into module slot 1
        // The module sits in module slot 1, and the quarry reports that index and a filter in its
        // stats.
        assertEquals(1, quarry.getVoidFilterSlotIndex());
        assertTrue(quarry.getStats().hasVoidFilter);
        assertTrue(game.render(0, 0).texts().contains("Filter"));
        game.click(FILTER_X, FILTER_Y);
        assertInstanceOf(VoidFilterScreen.class, game.screen());
        // The filter menu edits the very stack held in the quarry's module inventory, so its
        // changes show in the quarry without reinstalling.
        assertSame(quarry.getVoidFilterModuleStack(), serverMenu(game).getFilterStack());

        clickSlot(game, 1); // cobblestone out
        clickSlot(game, 0); // stone in
        Set<Item> expected = Set.of(Items.STONE, Items.COBBLED_DEEPSLATE, Items.DIRT, Items.GRAVEL);
        assertEquals(expected, quarry.getStats().voidFilterItems);
        assertMenusAgree(game);

        game.saveAndReload();
        CoalQuarryDiggerBlockEntity reloaded = (CoalQuarryDiggerBlockEntity) game.level().getBlockEntity(TestGame.QUARRY);
        // After reload the quarry reads its filter back from the saved module, keeping both the
        // edited list and the blacklist mode.
        assertEquals(expected, reloaded.getStats().voidFilterItems, "the edit is kept on the module");
        assertTrue(reloaded.getStats().voidFilterBlacklist);
    }

    private static Set<Item> mineAndCollect(StandInGame game, CoalQuarryDiggerBlockEntity quarry, int blocks) {
        // Item entities from earlier mining are removed first, so the returned set holds only this
        // run's drops.
        for (ItemEntity item : game.entities(ItemEntity.class)) {
            item.discard();
        }
        long target = quarry.getTotalBlocksMined() + blocks;
        // Ticks one at a time and stops as soon as the count reaches the target; the 3000-tick cap
        // keeps a stalled quarry from looping forever, and the assert then fails.
        for (int t = 0; t < 3000 && quarry.getTotalBlocksMined() < target; t++) {
            game.tick(1);
        }
        assertEquals(target, quarry.getTotalBlocksMined());
        // Only item types are returned, so counts and duplicates are ignored.
        return game.itemsOnGround().stream().map(ItemStack::getItem).collect(Collectors.toSet());
    }

    @Test
    void voidModeDestroysTheListedDropsAndKeepModeAllTheOthers() {
        // Mines a top layer of mixed stone and iron ore under blacklist mode, then whitelist mode,
        // then an empty whitelist, comparing the item types that reach the ground.
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        for (int x = -3; x <= 3; x++) {
            for (int z = -7; z <= -1; z++) {
                // Where x + z is even the top layer gets iron ore, a checkerboard: (0, -2) is ore
                // and (0, -1) stays stone, so the first four blocks mined include both kinds.
                if (((x + z) & 1) == 0) {
                    game.level().setBlock(new BlockPos(x, -62, z), Blocks.IRON_ORE.defaultBlockState(), 3);
                }
            }
        }
        ItemStack filter = new ItemStack(module());
        quarry.getModuleInventory().setStackInSlot(0, filter);
        TestGame.fuel(quarry, 64);

        // With the default blacklist, stone's cobblestone drop is voided and only raw iron reaches
        // the ground.
        assertEquals(Set.of(Items.RAW_IRON), mineAndCollect(game, quarry, 4), "stone's cobblestone is voided");
        // Each edit is made on the stack and the stack is then set into module slot 0 again before
        // the next mining run.
        module().setBlacklist(filter, false);
        quarry.getModuleInventory().setStackInSlot(0, filter);
        // In keep mode only the listed items survive, so raw iron is voided and cobblestone stays.
        assertEquals(Set.of(Items.COBBLESTONE), mineAndCollect(game, quarry, 4), "only the listed cobblestone is kept");
        module().clearFilter(filter);
        quarry.getModuleInventory().setStackInSlot(0, filter);
        // A cleared list in keep mode voids every drop.
        assertEquals(Set.of(), mineAndCollect(game, quarry, 4), "an empty keep list keeps nothing");
    }

    @Test
    void modeClearAndFilterSlotClicksRunOnTheServerMenuAndReachTheQuarry() {
        // Uses a non-default item order to show that both menus and the module keep the stored
        // order, then drives the mode, slot and clear buttons on an installed filter.
        StandInGame game = TestGame.start();
        List<Item> order = List.of(Items.GRAVEL, Items.DIRT, Items.COBBLESTONE, Items.COBBLED_DEEPSLATE);
        ItemStack held = new ItemStack(module());
        // A LinkedHashSet keeps insertion order, so the stack stores the items in exactly this
        // order.
        module().setFilterItems(held, new LinkedHashSet<>(order));
        game.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        game.player().setShiftKeyDown(true);
        game.useItem();
        assertSlotsShow(game, order); // both sides list a filter in its stored order
        game.click(MODE_X, MODE_Y);
        assertFalse(serverMenu(game).isBlacklist());
        assertFalse(module().isBlacklist(held));
        assertMenusAgree(game);
        // The hand is emptied and the menu closed so the second half starts from the digger with
        // no held filter.
        game.player().setShiftKeyDown(false);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.player().closeContainer();

        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        ItemStack installed = new ItemStack(module());
        List<Item> reversed = List.of(Items.COBBLED_DEEPSLATE, Items.COBBLESTONE, Items.DIRT, Items.GRAVEL);
        module().setFilterItems(installed, new LinkedHashSet<>(reversed));
        quarry.getModuleInventory().setStackInSlot(0, installed);
        stock(game, Items.STONE);
        openInstalledFilter(game);
        assertSlotsShow(game, reversed);
        VoidFilterMenu server = serverMenu(game);
        ItemStack stack = server.getFilterStack();

        // The mode click must reach the server menu, the installed stack and the quarry's stats,
        // and switch the drawn label to "KEEP".
        game.click(MODE_X, MODE_Y);
        assertFalse(server.isBlacklist());
        assertFalse(module().isBlacklist(stack));
        assertFalse(quarry.getStats().voidFilterBlacklist);
        assertMenusAgree(game);
        assertTrue(game.render(0, 0).texts().contains("KEEP"));

        // Clicking filter slot 1 removes the item there; rest.remove(1) removes by index, leaving
        // cobbled deepslate, dirt and gravel in their stored order.
        clickFilterSlot(game, 1);
        List<Item> rest = new ArrayList<>(reversed);
        rest.remove(1);
        assertEquals(rest, server.getFilterItems());
        assertEquals(rest, module().getFilterItemsList(stack));
        assertEquals(new HashSet<>(rest), quarry.getStats().voidFilterItems);
        assertMenusAgree(game);

        // Clear empties the server menu, the stack and the quarry's stats in one click.
        game.click(CLEAR_X, CLEAR_Y);
        assertTrue(server.getFilterItems().isEmpty());
        assertTrue(module().getFilterItems(stack).isEmpty());
        assertTrue(quarry.getStats().voidFilterItems.isEmpty());
        assertMenusAgree(game);

        clickSlot(game, 0); // stone, saved by the server menu from its own state
        // The list now holds only stone, and the keep mode set earlier is still in place.
        assertEquals(Set.of(Items.STONE), quarry.getStats().voidFilterItems);
        assertFalse(quarry.getStats().voidFilterBlacklist);
        assertMenusAgree(game);
    }

    @Test
    void theFilterMenuClosesWhenItsModuleLeavesTheHandOrTheQuarryAndOpensOnlyForAnInstalledOne() {
        // The menu must close once its module leaves the hand or the quarry, and an open request
        // must fail with no installed filter or from too far away.
        StandInGame game = TestGame.start();
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(module()));
        game.player().setShiftKeyDown(true);
        game.useItem();
        // Replacing the held module and ticking once closes the screen and returns the player to
        // the inventory menu.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        game.tick(1);
        assertNull(game.screen());
        assertSame(game.player().inventoryMenu, game.player().containerMenu);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        game.player().closeContainer();
        // The open request is sent while the quarry has no filter module, so no screen may open.
        PacketDistributor.sendToServer(new OpenVoidFilterConfigPayload(TestGame.QUARRY));
        assertNull(game.screen(), "no filter installed");
        quarry.getModuleInventory().setStackInSlot(3, new ItemStack(module()));
        // Moving to z 9.5 puts the player about 9 blocks from the quarry at z 0; the request is
        // refused even with a module installed.
        game.player().moveTo(0.5, -61, 9.5); // 9 blocks away
        PacketDistributor.sendToServer(new OpenVoidFilterConfigPayload(TestGame.QUARRY));
        assertNull(game.screen(), "not from afar");
        game.player().moveTo(0.5, -61, 2.5);
        PacketDistributor.sendToServer(new OpenVoidFilterConfigPayload(TestGame.QUARRY));
        assertInstanceOf(VoidFilterScreen.class, game.screen());
        // Emptying module slot 3 and ticking once closes the open filter screen.
        quarry.getModuleInventory().setStackInSlot(3, ItemStack.EMPTY);
        game.tick(1);
        assertNull(game.screen());
        assertSame(game.player().inventoryMenu, game.player().containerMenu);
    }
}
