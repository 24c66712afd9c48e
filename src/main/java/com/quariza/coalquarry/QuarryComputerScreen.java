/*
 * Client-side terminal screen for a quarry block, with two views: a console with a header, a
 * scrollable output area and a one-line input, and a settings view for font size and color theme.
 * Commands typed in the console and changes made in settings are sent to the server as payloads
 * keyed by the block entity's position. Output arrives through updateOutput, which replaces the
 * whole list and scrolls to the last lines. Button geometry is computed separately in
 * renderSettingsMode and in handleSettingsClick, so any layout change must be made in both. The
 * active theme's colors are copied into instance fields by applyTheme whenever colorTheme changes.
 */
package com.quariza.coalquarry;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public class QuarryComputerScreen extends AbstractContainerScreen<QuarryComputerMenu> {

    // ---- Theme colors (mutable for theme switching) ----
    private int COLOR_BASE;
    /**
     * Each color field is refreshed from the selected TerminalTheme by applyTheme, so drawing code
     * reads these fields instead of the enum.
     */
    private int COLOR_SURFACE0;
    private int COLOR_BORDER;
    private int COLOR_TEXT;
    private int COLOR_GREEN;
    private int COLOR_YELLOW;
    private int COLOR_RED;
    private int COLOR_OVERLAY;

    // ---- Layout ----
    private static final int TERMINAL_WIDTH = 300;
    private static final int TERMINAL_HEIGHT = 200;
    private static final int HEADER_HEIGHT = 18;
    private static final int INPUT_HEIGHT = 20;
    private static final int LINE_HEIGHT = 11;
    private static final int PADDING = 8;
    private static final int BORDER_WIDTH = 2;

    // ---- Theme enum ----
    public enum TerminalTheme {
        /**
         * A theme's ordinal is the colorTheme byte that gets stored and sent, and the settings
         * buttons are listed in ordinal order, so reordering these constants changes which theme a
         * saved value selects.
         */
        CATPPUCCIN_MOCHA(0xFF1e1e2e, 0xFF313244, 0xFF89b4fa, 0xFFcdd6f4, 0xFFa6e3a1, 0xFFf9e2af, 0xFFf38ba8, 0xFF45475a, "Mocha"),
        CLASSIC_GREEN(0xFF0a0a0a, 0xFF1a1a1a, 0xFF00ff00, 0xFF00dd00, 0xFF00ff00, 0xFF88ff88, 0xFFff4444, 0xFF222222, "Green"),
        AMBER(0xFF1a1208, 0xFF2a2218, 0xFFffb000, 0xFFdda000, 0xFFffb000, 0xFFffd080, 0xFFff6060, 0xFF3a3228, "Amber"),
        BLUE(0xFF0a0a1a, 0xFF15152a, 0xFF6080ff, 0xFFb0c0ff, 0xFF80a0ff, 0xFFffffff, 0xFFff8080, 0xFF25253a, "Blue");

        /**
         * The colors are full-alpha ARGB values, taken in the same order as the constructor
         * arguments.
         */
        public final int base, surface, border, text, green, yellow, red, overlay;
        public final String displayName;

        TerminalTheme(int base, int surface, int border, int text, int green, int yellow, int red, int overlay, String displayName) {
            this.base = base;
            this.surface = surface;
            this.border = border;
            this.text = text;
            this.green = green;
            this.yellow = yellow;
            this.red = red;
            this.overlay = overlay;
            this.displayName = displayName;
        }
    }

    // ---- Screen modes ----
    private enum ScreenMode { TERMINAL, SETTINGS }

    // ---- State ----
    private final List<String> outputLines = new ArrayList<>();
    /**
     * Capped at 50 characters by charTyped, and cleared after each submitted command.
     */
    private String inputBuffer = "";
    /**
     * Incremented once per rendered frame, not per game tick, so the cursor's blink speed follows
     * the frame rate.
     */
    private int cursorTick = 0;
    /**
     * The index of the first visible output line, kept between 0 and outputLines.size() minus the
     * visible line count.
     */
    private int scrollOffset = 0;
    /**
     * init() can run more than once for the same screen instance, for example on a window resize,
     * so this flag stops a repeated "help" request.
     */
    private boolean initialized = false;
    private ScreenMode currentMode = ScreenMode.TERMINAL;

    // ---- Mirrored settings (updated from BlockEntity on init, sent back on change) ----
    private byte fontSize = 1;
    /**
     * A value past the last theme is clamped to the last theme by applyTheme.
     */
    private byte colorTheme = 0;

    public QuarryComputerScreen(QuarryComputerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = TERMINAL_WIDTH;
        this.imageHeight = TERMINAL_HEIGHT;
        // Moves the inherited title and inventory labels far outside the 200-pixel panel;
        // renderLabels is also left empty.
        this.inventoryLabelY = 10000;
        this.titleLabelY = 10000;
    }

    @Override
    protected void init() {
        super.init();
        // Load settings from block entity
        fontSize = menu.be.getFontSize();
        colorTheme = menu.be.getColorTheme();
        applyTheme();
        if (!initialized) {
            // Asks the server to run "help" so the output area has text the first time the screen
            // opens.
            PacketDistributor.sendToServer(new ExecuteCommandPayload(menu.be.getBlockPos(), "help"));
            initialized = true;
        }
    }

    private void applyTheme() {
        TerminalTheme theme = TerminalTheme.values()[Math.min(colorTheme, TerminalTheme.values().length - 1)];
        COLOR_BASE = theme.base;
        COLOR_SURFACE0 = theme.surface;
        COLOR_BORDER = theme.border;
        COLOR_TEXT = theme.text;
        COLOR_GREEN = theme.green;
        COLOR_YELLOW = theme.yellow;
        COLOR_RED = theme.red;
        COLOR_OVERLAY = theme.overlay;
    }

    private float getFontScale() {
        return switch (fontSize) {
            case 0 -> 0.75f; // Small
            case 2 -> 1.25f; // Large
            default -> 1.0f; // Medium
        };
    }

    private int getScaledLineHeight() {
        // The result is truncated: 11 × 0.75 = 8.25 becomes 8, and 11 × 1.25 = 13.75 becomes 13.
        return (int)(LINE_HEIGHT * getFontScale());
    }

    public void updateOutput(List<String> newLines) {
        this.outputLines.clear();
        this.outputLines.addAll(newLines);
        scrollOffset = Math.max(0, outputLines.size() - getVisibleLineCount());
    }

    private int getVisibleLineCount() {
        // 200 − 18 − 20 − 24 − 4 = 134 pixels, which fits 12 lines at medium (134 / 11), 16 at
        // small (134 / 8) and 10 at large (134 / 13).
        int outputAreaHeight = TERMINAL_HEIGHT - HEADER_HEIGHT - INPUT_HEIGHT - PADDING * 3 - BORDER_WIDTH * 2;
        return outputAreaHeight / getScaledLineHeight();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Dims the whole game view behind the panel with half-transparent black.
        graphics.fill(0, 0, this.width, this.height, 0x80000000);

        int x = this.leftPos;
        int y = this.topPos;

        graphics.fill(x, y, x + TERMINAL_WIDTH, y + TERMINAL_HEIGHT, COLOR_BASE);
        // The four 2-pixel border strips are drawn over the base fill.
        graphics.fill(x, y, x + TERMINAL_WIDTH, y + BORDER_WIDTH, COLOR_BORDER);
        graphics.fill(x, y + TERMINAL_HEIGHT - BORDER_WIDTH, x + TERMINAL_WIDTH, y + TERMINAL_HEIGHT, COLOR_BORDER);
        graphics.fill(x, y, x + BORDER_WIDTH, y + TERMINAL_HEIGHT, COLOR_BORDER);
        graphics.fill(x + TERMINAL_WIDTH - BORDER_WIDTH, y, x + TERMINAL_WIDTH, y + TERMINAL_HEIGHT, COLOR_BORDER);

        // Header
        int headerY = y + BORDER_WIDTH;
        graphics.fill(x + BORDER_WIDTH, headerY, x + TERMINAL_WIDTH - BORDER_WIDTH, headerY + HEADER_HEIGHT, COLOR_SURFACE0);
        graphics.fill(x + BORDER_WIDTH, headerY + HEADER_HEIGHT, x + TERMINAL_WIDTH - BORDER_WIDTH, headerY + HEADER_HEIGHT + 1, COLOR_OVERLAY);

        if (currentMode == ScreenMode.TERMINAL) {
            renderTerminalMode(graphics, x, y, headerY, mouseX, mouseY);
        } else {
            renderSettingsMode(graphics, x, y, headerY, mouseX, mouseY);
        }
    }

    private void renderTerminalMode(GuiGraphics graphics, int x, int y, int headerY, int mouseX, int mouseY) {
        // ---- Header ----
        String title = "QUARRY TERMINAL v1.0";
        int titleX = x + (TERMINAL_WIDTH - font.width(title)) / 2;
        graphics.drawString(font, title, titleX, headerY + 5, COLOR_BORDER, false);
        // The 12×12 gear hit box here must stay the same as the one in mouseClicked.
        int gearX = x + TERMINAL_WIDTH - BORDER_WIDTH - 16;
        int gearY = headerY + 3;
        // Highlight the gear when hovered
        boolean hoverGear = mouseX >= gearX && mouseX < gearX + 12 && mouseY >= gearY && mouseY < gearY + 12;
        int gearColor = hoverGear ? COLOR_YELLOW : COLOR_TEXT;
        graphics.drawString(font, "\u2699", gearX, gearY, gearColor, false);

        // ---- Input area ----
        int inputY = y + TERMINAL_HEIGHT - INPUT_HEIGHT - PADDING - BORDER_WIDTH;
        graphics.fill(x + BORDER_WIDTH, inputY, x + TERMINAL_WIDTH - BORDER_WIDTH, inputY + INPUT_HEIGHT, COLOR_SURFACE0);
        graphics.fill(x + BORDER_WIDTH, inputY - 1, x + TERMINAL_WIDTH - BORDER_WIDTH, inputY, COLOR_OVERLAY);

        // ---- Output area ----
        int outputStartY = headerY + HEADER_HEIGHT + PADDING;
        int outputEndY = inputY - PADDING;
        int textX = x + PADDING + BORDER_WIDTH;

        float scale = getFontScale();
        int scaledLineHeight = getScaledLineHeight();
        int visibleLines = getVisibleLineCount();
        int startLine = scrollOffset;
        int endLine = Math.min(startLine + visibleLines, outputLines.size());

        PoseStack pose = graphics.pose();
        for (int i = startLine; i < endLine; i++) {
            String line = outputLines.get(i);
            int lineY = outputStartY + (i - startLine) * scaledLineHeight;
            // Stops before a line would cross the padding above the input bar. With the current
            // constants the visible count already fits, for example 12 × 11 = 132 ≤ 134.
            if (lineY + scaledLineHeight > outputEndY) break;

            int color = getLineColor(line);
            // Each line is translated first and then scaled, so it scales from its own top-left
            // corner; popPose undoes the transform before the next line.
            pose.pushPose();
            pose.translate(textX, lineY, 0);
            pose.scale(scale, scale, 1.0f);
            graphics.drawString(font, line, 0, 0, color, false);
            pose.popPose();
        }

        // ---- Input line ----
        String prompt = "> " + inputBuffer;
        // The prompt is always drawn at normal size, whatever fontSize is set to.
        graphics.drawString(font, prompt, textX, inputY + 6, COLOR_GREEN, false);

        cursorTick++;
        // The cursor shows for 15 frames, then hides for 15.
        if ((cursorTick / 15) % 2 == 0) {
            int cursorX = textX + font.width(prompt);
            graphics.fill(cursorX, inputY + 5, cursorX + 6, inputY + 15, COLOR_GREEN);
        }

        if (outputLines.size() > visibleLines) {
            renderScrollIndicator(graphics, x, outputStartY, outputEndY);
        }
    }

    private void renderSettingsMode(GuiGraphics graphics, int x, int y, int headerY, int mouseX, int mouseY) {
        int textX = x + PADDING + BORDER_WIDTH;
        // The vertical offsets here (+14 to the font row, +22 and +14 to the theme row) are
        // repeated in handleSettingsClick.
        int contentY = headerY + HEADER_HEIGHT + PADDING;

        // Back button
        String backText = "< Back";
        boolean hoverBack = mouseX >= textX && mouseX < textX + font.width(backText)
                && mouseY >= headerY + 3 && mouseY < headerY + 15;
        graphics.drawString(font, backText, textX, headerY + 5, hoverBack ? COLOR_YELLOW : COLOR_TEXT, false);

        // Title
        String title = "SETTINGS";
        int titleX = x + (TERMINAL_WIDTH - font.width(title)) / 2;
        graphics.drawString(font, title, titleX, headerY + 5, COLOR_BORDER, false);

        // Font size section
        graphics.drawString(font, "Font Size:", textX, contentY, COLOR_YELLOW, false);
        contentY += 14;

        String[] fontLabels = {"Small", "Medium", "Large"};
        int btnX = textX;
        for (int i = 0; i < fontLabels.length; i++) {
            // Each button is the label width plus 4 pixels of padding on each side, with a 4-pixel
            // gap to the next button.
            int btnWidth = font.width(fontLabels[i]) + 8;
            boolean selected = fontSize == i;
            boolean hover = mouseX >= btnX && mouseX < btnX + btnWidth && mouseY >= contentY && mouseY < contentY + 14;
            // A selected button keeps its highlight color even while the mouse is over it.
            int bgColor = selected ? COLOR_BORDER : (hover ? COLOR_OVERLAY : COLOR_SURFACE0);
            int txtColor = selected ? COLOR_BASE : COLOR_TEXT;
            graphics.fill(btnX, contentY, btnX + btnWidth, contentY + 14, bgColor);
            graphics.drawString(font, fontLabels[i], btnX + 4, contentY + 3, txtColor, false);
            btnX += btnWidth + 4;
        }

        contentY += 22;
        graphics.drawString(font, "Color Theme:", textX, contentY, COLOR_YELLOW, false);
        contentY += 14;

        btnX = textX;
        for (int i = 0; i < TerminalTheme.values().length; i++) {
            String label = TerminalTheme.values()[i].displayName;
            int btnWidth = font.width(label) + 8;
            boolean selected = colorTheme == i;
            boolean hover = mouseX >= btnX && mouseX < btnX + btnWidth && mouseY >= contentY && mouseY < contentY + 14;
            int bgColor = selected ? COLOR_BORDER : (hover ? COLOR_OVERLAY : COLOR_SURFACE0);
            int txtColor = selected ? COLOR_BASE : COLOR_TEXT;
            graphics.fill(btnX, contentY, btnX + btnWidth, contentY + 14, bgColor);
            graphics.drawString(font, label, btnX + 4, contentY + 3, txtColor, false);
            btnX += btnWidth + 4;
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {}

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    private int getLineColor(String line) {
        // The checks run in order, so a line such as "  Error" is red rather than green.
        if (line.startsWith("[ERROR]") || line.contains("Error") || line.contains("error")) return COLOR_RED;
        if (line.startsWith("===") || line.startsWith("---")) return COLOR_YELLOW;
        if (line.startsWith(">")) return COLOR_GREEN;
        if (line.startsWith("  ")) return COLOR_GREEN;
        return COLOR_TEXT;
    }

    private void renderScrollIndicator(GuiGraphics graphics, int terminalX, int outputStartY, int outputEndY) {
        // maxScroll is at least 1 so the division never divides by zero. With 20 lines, 12 visible
        // and an offset of 4, the fraction is 4 / 8 = 0.5.
        int maxScroll = Math.max(1, outputLines.size() - getVisibleLineCount());
        float scrollPercent = (float) scrollOffset / maxScroll;

        int trackX = terminalX + TERMINAL_WIDTH - PADDING - BORDER_WIDTH - 3;
        int trackHeight = outputEndY - outputStartY - 10;
        // With a 124-pixel track, the thumb is max(15, 31) = 31 pixels, and at 0.5 it sits (124 −
        // 31) × 0.5 = 46 pixels below the top of the track.
        int thumbHeight = Math.max(15, trackHeight / 4);
        int thumbY = outputStartY + 5 + (int) ((trackHeight - thumbHeight) * scrollPercent);

        graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, COLOR_BORDER);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Consumes E so the inventory key does not close the screen; the typed 'e' still reaches
        // charTyped.
        if (keyCode == GLFW.GLFW_KEY_E) return true;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // In settings, Escape goes back to the terminal view instead of closing the screen.
            if (currentMode == ScreenMode.SETTINGS) {
                currentMode = ScreenMode.TERMINAL;
                return true;
            }
            onClose();
            return true;
        }

        if (currentMode == ScreenMode.TERMINAL) {
            // An empty input is never sent. The buffer is cleared at once, and any result arrives
            // later through updateOutput.
            if (keyCode == GLFW.GLFW_KEY_ENTER && !inputBuffer.isEmpty()) {
                PacketDistributor.sendToServer(new ExecuteCommandPayload(menu.be.getBlockPos(), inputBuffer));
                inputBuffer = "";
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !inputBuffer.isEmpty()) {
                inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                // Page Up and Page Down move by one screenful; Up and Down move by one line. Every
                // case is clamped to the valid range.
                scrollOffset = Math.max(0, scrollOffset - getVisibleLineCount());
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
                int maxScroll = Math.max(0, outputLines.size() - getVisibleLineCount());
                scrollOffset = Math.min(maxScroll, scrollOffset + getVisibleLineCount());
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP) {
                scrollOffset = Math.max(0, scrollOffset - 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                int maxScroll = Math.max(0, outputLines.size() - getVisibleLineCount());
                scrollOffset = Math.min(maxScroll, scrollOffset + 1);
                return true;
            }
        }

        // Keys not handled above, and every key in settings except Escape, fall through to the
        // default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Control characters are left unhandled. All other characters are reported as handled,
        // even in settings or when the buffer already holds 50 characters.
        if (Character.isISOControl(chr)) return false;
        if (currentMode == ScreenMode.TERMINAL && inputBuffer.length() < 50) {
            inputBuffer += chr;
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the default handling.
        if (button == 0) {
            int x = this.leftPos;
            int y = this.topPos;
            int headerY = y + BORDER_WIDTH;
            int textX = x + PADDING + BORDER_WIDTH;

            if (currentMode == ScreenMode.TERMINAL) {
                // Check gear click
                int gearX = x + TERMINAL_WIDTH - BORDER_WIDTH - 16;
                int gearY = headerY + 3;
                if (mouseX >= gearX && mouseX < gearX + 12 && mouseY >= gearY && mouseY < gearY + 12) {
                    currentMode = ScreenMode.SETTINGS;
                    return true;
                }
            } else {
                // Settings mode - handle all clicks internally
                return handleSettingsClick(mouseX, mouseY, x, y, headerY, textX);
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleSettingsClick(double mouseX, double mouseY, int x, int y, int headerY, int textX) {
        int contentY = headerY + HEADER_HEIGHT + PADDING;

        // Back button
        String backText = "< Back";
        if (mouseX >= textX && mouseX < textX + font.width(backText)
                && mouseY >= headerY + 3 && mouseY < headerY + 15) {
            currentMode = ScreenMode.TERMINAL;
            return true;
        }

        // These offsets repeat renderSettingsMode's layout: 14 down to the font buttons, then 22
        // and 14 more down to the theme buttons.
        contentY += 14;
        // Font size buttons
        String[] fontLabels = {"Small", "Medium", "Large"};
        int btnX = textX;
        for (int i = 0; i < fontLabels.length; i++) {
            int btnWidth = font.width(fontLabels[i]) + 8;
            if (mouseX >= btnX && mouseX < btnX + btnWidth && mouseY >= contentY && mouseY < contentY + 14) {
                fontSize = (byte) i;
                // The new font size takes effect on the next frame, because rendering reads
                // fontSize directly.
                sendSettings();
                return true;
            }
            btnX += btnWidth + 4;
        }

        contentY += 22;
        contentY += 14;
        // Theme buttons
        btnX = textX;
        for (int i = 0; i < TerminalTheme.values().length; i++) {
            String label = TerminalTheme.values()[i].displayName;
            int btnWidth = font.width(label) + 8;
            if (mouseX >= btnX && mouseX < btnX + btnWidth && mouseY >= contentY && mouseY < contentY + 14) {
                colorTheme = (byte) i;
                // The theme is applied locally before it is sent, so the new colors show without
                // waiting for the server.
                applyTheme();
                sendSettings();
                return true;
            }
            btnX += btnWidth + 4;
        }

        return false;
    }

    private void sendSettings() {
        PacketDistributor.sendToServer(new UpdateTerminalSettingsPayload(menu.be.getBlockPos(), fontSize, colorTheme));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling in settings mode is ignored and reported as unhandled.
        if (currentMode != ScreenMode.TERMINAL) return false;
        int maxScroll = Math.max(0, outputLines.size() - getVisibleLineCount());
        // Each whole notch moves 3 lines, and scrolling up (positive scrollY) lowers the offset.
        // The cast truncates, so a delta of 0.5 moves nothing.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) scrollY * 3));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
