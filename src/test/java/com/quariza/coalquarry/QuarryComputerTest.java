/*
 * Drives the quarry computer through the test game: opening with prior history, the stats, monitor
 * and clear commands, and the settings page and its survival across a reload. It also covers
 * scrolling and Escape, input trimming and capping, the 50-line history limit, and server-side
 * range checks on the command and settings payloads. Helpers place a computer, type and submit a
 * line, and read the output rows and pixel colours back from a rendered frame; the quarry comes
 * from TestGame.quarryOver.
 */
package com.quariza.coalquarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.StandInGame;

/** The Quarry Computer block and its terminal: commands, monitor, settings, scrolling. */
class QuarryComputerTest {
    /** On the far corner of the 3-block search range from the quarry. */
    private static final BlockPos COMPUTER = new BlockPos(3, -61, 3);
    /** 4 blocks south of the quarry: out of range. */
    private static final BlockPos FAR = new BlockPos(0, -61, 4);
    /**
     * ARGB colours looked for in rendered pixels: green, yellow and red text as drawn in the
     * starting theme.
     */
    private static final int GREEN = 0xFFA6E3A1, YELLOW = 0xFFF9E2AF, RED = 0xFFF38BA8;
    /**
     * MOCHA_BASE is the starting theme's background; the two AMBER values are the background and
     * highlight border once theme 2 is chosen.
     */
    private static final int MOCHA_BASE = 0xFF1E1E2E, AMBER_BASE = 0xFF1A1208, AMBER_BORDER = 0xFFFFB000;
    /** Terminal origin (63, 20): header at y 22, output from y 48, text from x 73. */
    private static final int OUT_Y = 48, TEXT_X = 73;
    /**
     * What one help adds: the echo, a blank, the heading, 'Available commands:', four command
     * lines and a closing blank, nine lines in all.
     */
    private static final List<String> HELP = List.of("> help", "", "=== Quarry Computer Terminal ===", "Available commands:",
            "  help    - Show this help message", "  stats   - Show quarry statistics",
            "  monitor - Toggle real-time monitoring", "  clear   - Clear terminal output", "");

    private static QuarryComputerBlockEntity place(StandInGame game, BlockPos pos) {
        // Places the computer facing north and returns the entity that placement created.
        game.place(pos, CoalQuarryMod.QUARRY_COMPUTER_BLOCK.get(), Direction.NORTH);
        return (QuarryComputerBlockEntity) game.level().getBlockEntity(pos);
    }

    private static void run(StandInGame game, String command) {
        game.type(command);
        game.press(GLFW.GLFW_KEY_ENTER);
    }

    /** The output lines drawn: every text between the title and gear and the prompt. */
    private static List<String> shown(GuiGraphics g) {
        List<String> texts = g.texts();
        // Index 2 is the first output row, and the final text is the prompt line.
        return texts.subList(2, texts.size() - 1);
    }

    private static List<String> shown(StandInGame game) {
        return shown(game.render(0, 0));
    }

    private static List<String> tail(List<String> lines, int n) {
        return lines.subList(lines.size() - n, lines.size());
    }

    /** Whether the colour was drawn in the given output row (Medium font, 11 px a line). */
    private static boolean drawnIn(GuiGraphics g, int row, int colour) {
        // Scans the row's 11-pixel band from the text start to x 349: row 3 covers y 81 to 91.
        for (int y = OUT_Y + row * 11; y < OUT_Y + row * 11 + 11; y++) {
            for (int x = TEXT_X; x < 350; x++) {
                if (g.pixelAt(x, y) == colour) return true;
            }
        }
        return false;
    }

    @Test
    void rightClickOpensTheTerminalWithTheHistorySoFarAndTheHelp() {
        StandInGame game = TestGame.start();
        TestGame.quarryOver(game, Blocks.STONE);
        QuarryComputerBlockEntity computer = place(game, COMPUTER);
        computer.addOutput("earlier line");
        // Opening after addOutput must keep that line ahead of the help the open adds, both on
        // screen and in the entity's buffer.
        game.use(COMPUTER);
        assertInstanceOf(QuarryComputerScreen.class, game.screen());
        List<String> expected = new ArrayList<>(List.of("earlier line"));
        expected.addAll(HELP);
        GuiGraphics g = game.render(0, 0);
        assertEquals(expected, shown(g));
        assertEquals(expected, computer.getOutputBuffer());
        // Row 1 is the '> help' echo and row 3 the heading, counting the earlier line as row 0.
        assertTrue(drawnIn(g, 1, GREEN), "the echo is green");
        assertTrue(drawnIn(g, 3, YELLOW), "the heading is yellow");
    }

    @Test
    void statsShowsTheQuarryAndErrorLinesShowWithoutOneOrForUnknownCommands() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        TestGame.fuel(quarry, 10);
        // A tier-2 fortune module, reported later as Fortune: Level 2.
        quarry.getModuleInventory().setStackInSlot(0, new ItemStack(CoalQuarryMod.FORTUNE_MODULE_2.get()));
        while (quarry.getTotalBlocksMined() < 2 || quarry.getBreakProgress() == 0) game.tick(1);
        // The computer is placed only once 2 blocks are mined and a third is under way, so stats
        // reads Mining and Total Mined: 2.
        place(game, COMPUTER);
        game.use(COMPUTER);
        run(game, "stats");
        // The screen holds 12 rows, so the '> stats' echo has scrolled off and the list starts
        // with the blank after it.
        assertEquals(List.of("", "=== Quarry Statistics ===", "Status: Mining", "Fuel: 10/64 coal", "Total Mined: 2 blocks",
                "Mining Area: 7x7 blocks", "Speed: 20 ticks/block", "Efficiency: 8 blocks/coal", "Fortune: Level 2",
                "Silk Touch: No", "Border: Installed", ""), shown(game));

        run(game, "dig");
        GuiGraphics g = game.render(0, 0);
        // The echo and error are the last two of 12 rows, so the error is row 11 and is drawn in
        // red.
        assertEquals(List.of("> dig", "[ERROR] Unknown command: dig"), tail(shown(g), 2));
        assertTrue(drawnIn(g, 11, RED));

        place(game, FAR);
        game.use(FAR);
        run(game, "stats");
        assertEquals(List.of("> stats", "", "[ERROR] No quarry found nearby", "Place computer within 3 blocks of a quarry", ""),
                tail(shown(game), 5));
    }

    @Test
    void monitorPrintsALiveStatusEverySecondUntilTurnedOffAndClearEmptiesTheHistory() {
        StandInGame game = TestGame.start();
        TestGame.quarryOver(game, Blocks.STONE);
        QuarryComputerBlockEntity computer = place(game, COMPUTER);
        game.use(COMPUTER);
        run(game, "monitor");
        List<String> live = List.of("--- LIVE STATUS ---", "Status: No fuel | Fuel: 0/64", "Progress: 0/20 | Total: 0 blocks");
        List<String> enabled = new ArrayList<>(List.of("", "=== Monitor Mode ENABLED ===", "Auto-refresh every 1 second",
                "Type 'monitor' again to stop", ""));
        enabled.addAll(live);
        // Enabling prints five lines and at once a first live status of three, eight lines in all.
        assertEquals(enabled, tail(shown(game), 8));
        // The next status comes 20 ticks after the first: still one after 19 ticks, two after the
        // 20th.
        game.tick(19);
        assertEquals(1, Collections.frequency(shown(game), live.get(0)));
        game.tick(1);
        assertEquals(2, Collections.frequency(shown(game), live.get(0)));
        assertEquals(live, tail(shown(game), 3));

        run(game, "monitor");
        // Forty ticks after disabling nothing more is added; the buffer keeps exactly the two
        // statuses.
        game.tick(40);
        assertEquals(List.of("", "=== Monitor Mode DISABLED ===", ""), tail(shown(game), 3));
        assertEquals(2, Collections.frequency(computer.getOutputBuffer(), live.get(0)));

        run(game, "clear");
        // clear leaves only its confirmation line, both on screen and in the entity.
        assertEquals(List.of("Terminal cleared."), shown(game));
        assertEquals(List.of("Terminal cleared."), computer.getOutputBuffer());
    }

    @Test
    void theGearOpensSettingsWhoseFontAndThemeReachTheBlockEntityAndSurviveReload() {
        StandInGame game = TestGame.start();
        QuarryComputerBlockEntity computer = place(game, COMPUTER);
        game.use(COMPUTER);
        run(game, "help");
        GuiGraphics g = game.render(0, 0);
        // Medium font shows 12 rows; the pixel at (356, 150) has the starting theme's background.
        assertEquals(12, shown(g).size());
        assertEquals(MOCHA_BASE, g.pixelAt(356, 150));

        // Clicks and pixel reads use screen coordinates; the bounds in these comments are the
        // button areas.
        game.click(351, 27); // the gear
        assertTrue(game.render(0, 0).texts().containsAll(List.of("< Back", "SETTINGS", "Font Size:", "Color Theme:")));
        game.click(170, 69); // Large (163..201, y 62..76)
        game.click(170, 105); // Amber (157..195, y 98..112)
        assertEquals(2, computer.getFontSize());
        assertEquals(2, computer.getColorTheme());
        // The choices reach the server entity as 2 each, and the block entity update sent to
        // clients carries the theme as a byte under Settings.
        ClientboundBlockEntityDataPacket update = (ClientboundBlockEntityDataPacket) game.level().getLastBlockEntityUpdate(COMPUTER);
        assertEquals(2, update.getTag().getCompound("Settings").getByte("ColorTheme"));
        g = game.render(0, 0);
        assertEquals(AMBER_BASE, g.pixelAt(356, 150));
        assertEquals(AMBER_BORDER, g.pixelAt(164, 63), "the chosen font button is highlighted");

        game.press(GLFW.GLFW_KEY_ESCAPE);
        // Escape on the settings page goes back to the terminal rather than closing it.
        assertEquals(10, shown(game).size(), "Large shows 10 lines");

        List<String> history = List.copyOf(computer.getOutputBuffer());
        // History, font and theme all come back from saved data after the reload, and reopening
        // shows 10 rows in Amber.
        game.saveAndReload();
        QuarryComputerBlockEntity reloaded = (QuarryComputerBlockEntity) game.level().getBlockEntity(COMPUTER);
        assertEquals(history, reloaded.getOutputBuffer());
        assertEquals(2, reloaded.getFontSize());
        assertEquals(2, reloaded.getColorTheme());
        game.use(COMPUTER);
        g = game.render(0, 0);
        assertEquals(10, shown(g).size());
        assertEquals(AMBER_BASE, g.pixelAt(356, 150));
    }

    @Test
    void wheelArrowsAndPageKeysScrollAndEscapeLeavesSettingsThenCloses() {
        StandInGame game = TestGame.start();
        place(game, COMPUTER);
        game.use(COMPUTER);
        for (int i = 0; i < 10; i++) run(game, "c" + i); // 29 lines: "> ck" at 9 + 2k, its error after it
        // Twelve visible rows show indexes 17 to 28, so the top row is '> c4' at 9 + 2 × 4 = 17.
        assertEquals("> c4", shown(game).get(0)); // the newest 12 of them
        // One wheel notch up moves three lines, to index 14, c2's error.
        game.scroll(200, 100, 1);
        assertEquals("[ERROR] Unknown command: c2", shown(game).get(0));
        // The Up arrow moves one line, to index 13.
        game.press(GLFW.GLFW_KEY_UP);
        assertEquals("> c2", shown(game).get(0));
        // Page keys move 12 lines: 13 drops to 1, then stops at 0, the first help's echo.
        game.press(GLFW.GLFW_KEY_PAGE_UP);
        game.press(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals("> help", shown(game).get(0));
        // 0 + 12 = 12, c1's error; then one line down reaches 13.
        game.press(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals("[ERROR] Unknown command: c1", shown(game).get(0));
        game.press(GLFW.GLFW_KEY_DOWN);
        assertEquals("> c2", shown(game).get(0));
        // Wheel down also moves three lines: 16, c3's error.
        game.scroll(200, 100, -1);
        assertEquals("[ERROR] Unknown command: c3", shown(game).get(0));
        // Another notch would reach 19, past the last start index of 17, and Page Down also stops
        // there.
        game.scroll(200, 100, -1);
        game.press(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals("> c4", shown(game).get(0));
        // Ten notches up is 30 lines, stopped at index 0.
        game.scroll(200, 100, 10);
        assertEquals("> help", shown(game).get(0));

        game.click(351, 27);
        // From the settings page, the first Escape returns to the terminal, whose title is drawn
        // again.
        game.press(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(QuarryComputerScreen.class, game.screen());
        assertTrue(game.render(0, 0).texts().contains("QUARRY TERMINAL v1.0"));
        game.press(GLFW.GLFW_KEY_ESCAPE);
        assertNull(game.screen());
        // After the second Escape the player is back on the inventory menu.
        assertSame(game.player().inventoryMenu, game.player().containerMenu);
    }

    @Test
    void commandsAreTrimmedAndCaseFreeInputIsCappedAndHistoryKeepsTheNewestFifty() {
        StandInGame game = TestGame.start();
        QuarryComputerBlockEntity computer = place(game, COMPUTER);
        game.use(COMPUTER);
        run(game, "  STATS ");
        // The echo keeps the raw text with its spaces, yet the line runs as stats; indexes 9 to 11
        // follow the 9 lines of the opening help.
        assertEquals(List.of("> " + "  STATS ", "", "[ERROR] No quarry found nearby"), computer.getOutputBuffer().subList(9, 12));

        int before = computer.getOutputBuffer().size();
        assertTrue(game.press(GLFW.GLFW_KEY_E), "E does not close the terminal");
        game.press(GLFW.GLFW_KEY_ENTER);
        assertEquals(before, computer.getOutputBuffer().size(), "Enter with no input sends nothing");
        assertInstanceOf(QuarryComputerScreen.class, game.screen());

        game.type("helpx");
        game.press(GLFW.GLFW_KEY_BACKSPACE);
        List<String> texts = game.render(0, 0).texts();
        // Backspace removed the x; the last drawn text is the prompt with the current input.
        assertEquals("> help", texts.get(texts.size() - 1));
        game.press(GLFW.GLFW_KEY_BACKSPACE);
        game.press(GLFW.GLFW_KEY_BACKSPACE);
        game.press(GLFW.GLFW_KEY_BACKSPACE);
        game.press(GLFW.GLFW_KEY_BACKSPACE);
        // Four more backspaces empty the input; of the 60 characters typed, only 50 are kept.
        game.type("x".repeat(60));
        texts = game.render(0, 0).texts();
        assertEquals("> " + "x".repeat(50), texts.get(texts.size() - 1));
        // The 50-character unknown command adds two lines, its echo and its error.
        game.press(GLFW.GLFW_KEY_ENTER);

        // 9 + 5 + 2 lines so far; four helps make 52, trimmed to the newest 50
        for (int i = 0; i < 4; i++) run(game, "help");
        List<String> buffer = computer.getOutputBuffer();
        assertEquals(50, buffer.size());
        // The two oldest lines leave from the front, so the buffer opens with the first help's
        // heading and ends with a whole help.
        assertEquals(HELP.get(2), buffer.get(0));
        assertEquals(HELP, tail(buffer, 9));

        game.player().moveTo(3.5, -61, 12.5); // 9 blocks away
        // The payload is sent directly, not through the screen, so only the server's range check
        // can stop it.
        PacketDistributor.sendToServer(new ExecuteCommandPayload(COMPUTER, "clear"));
        assertEquals(50, computer.getOutputBuffer().size(), "a command from afar is ignored");
    }

    @Test
    void settingsFromTheClientAreClampedAndIgnoredFromAfar() {
        StandInGame game = TestGame.start();
        QuarryComputerBlockEntity computer = place(game, COMPUTER);
        PacketDistributor.sendToServer(new UpdateTerminalSettingsPayload(COMPUTER, (byte) 5, (byte) -1));
        // Font 5 is clamped to 2 and theme -1 to 0.
        assertEquals(2, computer.getFontSize());
        assertEquals(0, computer.getColorTheme());
        PacketDistributor.sendToServer(new UpdateTerminalSettingsPayload(COMPUTER, (byte) 0, (byte) 3));
        assertEquals(0, computer.getFontSize());
        assertEquals(3, computer.getColorTheme());
        game.player().moveTo(3.5, -61, 12.5); // 9 blocks away
        // The update from this distance is dropped, leaving 0 and 3.
        PacketDistributor.sendToServer(new UpdateTerminalSettingsPayload(COMPUTER, (byte) 1, (byte) 1));
        assertEquals(0, computer.getFontSize());
        assertEquals(3, computer.getColorTheme());
    }

    @Test
    void outputReachesOnlyViewersOfThatComputerAndMonitorReportsAMissingQuarry() {
        StandInGame game = TestGame.start();
        TestGame.quarryOver(game, Blocks.STONE);
        QuarryComputerBlockEntity near = place(game, COMPUTER);
        place(game, FAR);
        game.use(COMPUTER);
        run(game, "monitor");
        // The player now views the far computer while monitor keeps running on the near one.
        game.use(FAR);
        game.tick(20);
        // Twenty ticks give the near computer its second status, and none of it appears on the far
        // screen.
        assertEquals(2, Collections.frequency(near.getOutputBuffer(), "--- LIVE STATUS ---"));
        assertFalse(shown(game).contains("--- LIVE STATUS ---"), "another computer's output stays off this screen");
        run(game, "monitor");
        // Monitor on the far computer finds no quarry in range and says so at once.
        assertEquals("[MONITOR] No quarry linked", tail(shown(game), 1).get(0));

        // Flag 3 updates neighbours and sends the change to clients; with the quarry gone, the
        // near computer's next monitor tick prints the same line.
        game.level().setBlock(TestGame.QUARRY, Blocks.AIR.defaultBlockState(), 3);
        game.tick(20);
        assertEquals("[MONITOR] No quarry linked", tail(near.getOutputBuffer(), 1).get(0));
    }
}
