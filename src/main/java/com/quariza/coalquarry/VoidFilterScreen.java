/*
 * Draws the filter configuration screen with flat colour fills and turns clicks into numbered menu
 * buttons. `renderBg` paints the panel, then the filter grid, the mode button, the Clear button
 * and the player inventory frame, in that order. Filter contents and mode are read from the menu
 * on every frame, so the screen keeps no filter state of its own. A click on the mode button, the
 * Clear button or filter slot i sends button id 0, 1 or 2 + i. `render` then layers the
 * hovered-slot tooltip and the filter tooltips over the finished panel.
 */
package com.quariza.coalquarry;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side GUI screen for the Void Filter with filter slots and player inventory.
 */
public class VoidFilterScreen extends AbstractContainerScreen<VoidFilterMenu> {

    protected static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("coalquarry", "textures/gui/container/void_filter.png");

    // Custom layout dimensions
    protected static final int TEX_WIDTH = 176;
    /**
     * Panel height fits the inventory exactly: the hotbar starts at 80 + 58 = 138 and its 18-pixel
     * row ends at 156.
     */
    protected static final int TEX_HEIGHT = 156;

    // Layout constants for filter grid
    private static final int FILTER_GRID_X = 70;
    /**
     * Top-left of the filter grid, relative to `topPos`.
     */
    private static final int FILTER_GRID_Y = 18;
    /**
     * Filter slot i sits in column i % 2 and row i / 2. For example, slot 3 is column 1, row 1, so
     * it is drawn at x 70 + 18 = 88 and y 18 + 18 = 36.
     */
    private static final int FILTER_SLOT_SIZE = 18;
    private static final int FILTER_COLS = 2;

    // Mode button
    private static final int MODE_BUTTON_X = 134;
    /**
     * The mode button spans x 134 to 170 and y 4 to 16. That places it inside the 16-pixel title
     * strip and within the 176-pixel width.
     */
    private static final int MODE_BUTTON_Y = 4;
    private static final int MODE_BUTTON_WIDTH = 36;
    private static final int MODE_BUTTON_HEIGHT = 12;

    // Clear button
    private static final int CLEAR_BUTTON_X = 73;
    /**
     * The Clear button spans x 73 to 103 and y 56 to 68, just below a two-row grid that ends at 18
     * + 36 = 54.
     */
    private static final int CLEAR_BUTTON_Y = 56;
    private static final int CLEAR_BUTTON_WIDTH = 30;
    private static final int CLEAR_BUTTON_HEIGHT = 12;

    // Player inventory
    private static final int INVENTORY_LABEL_Y = 70;
    /**
     * Inventory slots start 10 pixels below the label line at 70.
     */
    private static final int INVENTORY_Y = 80;

    public VoidFilterScreen(VoidFilterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The base class centres the panel from these sizes when it computes `leftPos` and
        // `topPos`, so they must match the drawn area.
        this.imageWidth = TEX_WIDTH;
        this.imageHeight = TEX_HEIGHT;
        this.inventoryLabelY = INVENTORY_LABEL_Y;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draw background
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        // Darker 16-pixel strip behind the title, the item count and the mode button.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + 16, 0xFF8B8B8B);

        // Draw filter grid area
        int gridWidth = FILTER_COLS * FILTER_SLOT_SIZE;
        // The dark frame is sized for two rows, which is four slots with two columns. It extends 1
        // pixel beyond the cells on every side.
        int gridHeight = 2 * FILTER_SLOT_SIZE; // 2 rows
        graphics.fill(leftPos + FILTER_GRID_X - 1, topPos + FILTER_GRID_Y - 1,
                leftPos + FILTER_GRID_X + gridWidth + 1, topPos + FILTER_GRID_Y + gridHeight + 1,
                0xFF373737);

        // Draw filter slots
        renderFilterSlots(graphics, mouseX, mouseY);

        // Draw mode button
        renderModeButton(graphics, mouseX, mouseY);

        // Draw clear button
        renderClearButton(graphics, mouseX, mouseY);

        // Draw player inventory background
        renderPlayerInventoryBackground(graphics);
    }

    private void renderFilterSlots(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Item> filterItems = menu.getFilterItems();
        int maxSlots = menu.getMaxSlots();
        int rows = (maxSlots + FILTER_COLS - 1) / FILTER_COLS;

        // Draws every slot up to `getMaxSlots()`; those past the end of the filter list stay
        // empty.
        for (int i = 0; i < maxSlots; i++) {
            int row = i / FILTER_COLS;
            int col = i % FILTER_COLS;
            int x = leftPos + FILTER_GRID_X + col * FILTER_SLOT_SIZE;
            int y = topPos + FILTER_GRID_Y + row * FILTER_SLOT_SIZE;

            // Slot background
            graphics.fill(x, y, x + FILTER_SLOT_SIZE, y + FILTER_SLOT_SIZE, 0xFF8B8B8B);
            // Dark top and left edges with white bottom and right edges give each slot a sunken
            // bevel.
            graphics.fill(x, y, x + FILTER_SLOT_SIZE - 1, y + 1, 0xFF373737);
            graphics.fill(x, y, x + 1, y + FILTER_SLOT_SIZE - 1, 0xFF373737);
            graphics.fill(x + 1, y + FILTER_SLOT_SIZE - 1, x + FILTER_SLOT_SIZE, y + FILTER_SLOT_SIZE, 0xFFFFFFFF);
            graphics.fill(x + FILTER_SLOT_SIZE - 1, y + 1, x + FILTER_SLOT_SIZE, y + FILTER_SLOT_SIZE, 0xFFFFFFFF);

            // Draw item if present
            if (i < filterItems.size()) {
                // A throwaway one-count stack is built each frame only so the item icon can be
                // rendered. It is inset 1 pixel inside the bevel.
                ItemStack stack = new ItemStack(filterItems.get(i));
                graphics.renderItem(stack, x + 1, y + 1);
            }

            // Hover highlight
            if (mouseX >= x && mouseX < x + FILTER_SLOT_SIZE &&
                mouseY >= y && mouseY < y + FILTER_SLOT_SIZE) {
                // Half-transparent white overlay (alpha 0x80), inset 1 pixel, marks the hovered
                // slot.
                graphics.fill(x + 1, y + 1, x + FILTER_SLOT_SIZE - 1, y + FILTER_SLOT_SIZE - 1, 0x80FFFFFF);
            }
        }
    }

    private void renderPlayerInventoryBackground(GuiGraphics graphics) {
        int invY = topPos + INVENTORY_Y;

        // Main inventory (3 rows of 9)
        graphics.fill(leftPos + 7, invY - 1, leftPos + 169, invY + 71, 0xFF373737);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = leftPos + 8 + col * 18;
                int y = invY + row * 18;
                renderSlotBackground(graphics, x, y);
            }
        }

        // Hotbar
        int hotbarY = invY + 58;
        graphics.fill(leftPos + 7, hotbarY - 1, leftPos + 169, hotbarY + 19, 0xFF373737);
        for (int col = 0; col < 9; col++) {
            int x = leftPos + 8 + col * 18;
            renderSlotBackground(graphics, x, hotbarY);
        }
    }

    /**
     * Same bevel as the filter slots, with the 18-pixel size written out.
     */
    private void renderSlotBackground(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
        graphics.fill(x, y, x + 17, y + 1, 0xFF373737);
        graphics.fill(x, y, x + 1, y + 17, 0xFF373737);
        graphics.fill(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
        graphics.fill(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF);
    }

    private void renderModeButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + MODE_BUTTON_X;
        int y = topPos + MODE_BUTTON_Y;

        boolean isHovered = mouseX >= x && mouseX < x + MODE_BUTTON_WIDTH &&
                           mouseY >= y && mouseY < y + MODE_BUTTON_HEIGHT;

        // Red in blacklist mode and green otherwise; each switches to a brighter shade while
        // hovered.
        int bgColor = menu.isBlacklist() ? 0xFF880000 : 0xFF008800;
        if (isHovered) {
            bgColor = menu.isBlacklist() ? 0xFFAA0000 : 0xFF00AA00;
        }

        graphics.fill(x, y, x + MODE_BUTTON_WIDTH, y + MODE_BUTTON_HEIGHT, bgColor);
        // These four fills draw a 1-pixel black border over the coloured body.
        graphics.fill(x, y, x + MODE_BUTTON_WIDTH, y + 1, 0xFF000000);
        graphics.fill(x, y + MODE_BUTTON_HEIGHT - 1, x + MODE_BUTTON_WIDTH, y + MODE_BUTTON_HEIGHT, 0xFF000000);
        graphics.fill(x, y, x + 1, y + MODE_BUTTON_HEIGHT, 0xFF000000);
        graphics.fill(x + MODE_BUTTON_WIDTH - 1, y, x + MODE_BUTTON_WIDTH, y + MODE_BUTTON_HEIGHT, 0xFF000000);

        // The label reflects the current mode, so it changes as soon as the menu reports a
        // different mode.
        String text = menu.isBlacklist() ? "VOID" : "KEEP";
        // Integer halves centre the text. For example, if the text is 20 pixels wide, it starts at
        // x + 18 − 10 = x + 8.
        int textX = x + MODE_BUTTON_WIDTH / 2 - font.width(text) / 2;
        // With a 9-pixel line height, (12 − 9) / 2 = 1, plus 1, places the text at y + 2.
        int textY = y + (MODE_BUTTON_HEIGHT - font.lineHeight) / 2 + 1;
        graphics.drawString(font, text, textX, textY, 0xFFFFFF, false);
    }

    private void renderClearButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + CLEAR_BUTTON_X;
        int y = topPos + CLEAR_BUTTON_Y;

        boolean isHovered = mouseX >= x && mouseX < x + CLEAR_BUTTON_WIDTH &&
                           mouseY >= y && mouseY < y + CLEAR_BUTTON_HEIGHT;

        // Lighter grey while hovered, with the same 1-pixel black border as the mode button.
        int bgColor = isHovered ? 0xFF666666 : 0xFF444444;
        graphics.fill(x, y, x + CLEAR_BUTTON_WIDTH, y + CLEAR_BUTTON_HEIGHT, bgColor);
        graphics.fill(x, y, x + CLEAR_BUTTON_WIDTH, y + 1, 0xFF000000);
        graphics.fill(x, y + CLEAR_BUTTON_HEIGHT - 1, x + CLEAR_BUTTON_WIDTH, y + CLEAR_BUTTON_HEIGHT, 0xFF000000);
        graphics.fill(x, y, x + 1, y + CLEAR_BUTTON_HEIGHT, 0xFF000000);
        graphics.fill(x + CLEAR_BUTTON_WIDTH - 1, y, x + CLEAR_BUTTON_WIDTH, y + CLEAR_BUTTON_HEIGHT, 0xFF000000);

        String text = "Clear";
        int textX = x + CLEAR_BUTTON_WIDTH / 2 - font.width(text) / 2;
        int textY = y + (CLEAR_BUTTON_HEIGHT - font.lineHeight) / 2 + 1;
        graphics.drawString(font, text, textX, textY, 0xFFFFFF, false);
    }

    /**
     * Coordinates here are relative to the panel's top-left corner, unlike `renderBg`, which adds
     * `leftPos` and `topPos` itself.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Draw title
        graphics.drawString(font, this.title, 8, 5, 0xFFFFFF, false);

        // Draw item count next to title
        String countText = menu.getFilterItems().size() + "/" + menu.getMaxSlots();
        // Shows used/maximum filter entries, for example "3/4", drawn at x 80 in the title strip.
        graphics.drawString(font, countText, 80, 5, 0xFFFFFF, false);

        // Draw player inventory label
        graphics.drawString(font, this.playerInventoryTitle, 8, INVENTORY_LABEL_Y, 0x404040, false);
    }

    /**
     * Hit tests run in order: mode button, Clear button, filter slots, then the base class. The
     * first region hit consumes the click.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check mode button
        int modeX = leftPos + MODE_BUTTON_X;
        int modeY = topPos + MODE_BUTTON_Y;
        if (mouseX >= modeX && mouseX < modeX + MODE_BUTTON_WIDTH &&
            mouseY >= modeY && mouseY < modeY + MODE_BUTTON_HEIGHT) {
            // The menu applies id 0 locally first. The same id goes to the server only if the menu
            // accepts it, so both sides run the same change. The click counts as handled either
            // way.
            if (menu.clickMenuButton(minecraft.player, 0)) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            return true;
        }

        // Check clear button
        int clearX = leftPos + CLEAR_BUTTON_X;
        int clearY = topPos + CLEAR_BUTTON_Y;
        if (mouseX >= clearX && mouseX < clearX + CLEAR_BUTTON_WIDTH &&
            mouseY >= clearY && mouseY < clearY + CLEAR_BUTTON_HEIGHT) {
            // Id 1 follows the same local-then-server path as the mode button.
            if (menu.clickMenuButton(minecraft.player, 1)) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
            return true;
        }

        // Check filter slots
        int maxSlots = menu.getMaxSlots();
        for (int i = 0; i < maxSlots; i++) {
            int row = i / FILTER_COLS;
            int col = i % FILTER_COLS;
            int x = leftPos + FILTER_GRID_X + col * FILTER_SLOT_SIZE;
            int y = topPos + FILTER_GRID_Y + row * FILTER_SLOT_SIZE;

            if (mouseX >= x && mouseX < x + FILTER_SLOT_SIZE &&
                mouseY >= y && mouseY < y + FILTER_SLOT_SIZE) {
                // Only remove from slots that hold an item
                if (i < menu.getFilterItems().size()) {
                    // Slot index is offset by 2 past the two button ids, so slot 0 sends 2 and
                    // slot 3 sends 5.
                    if (menu.clickMenuButton(minecraft.player, 2 + i)) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 2 + i);
                }
                // Clicks on empty filter slots are still consumed, so they never reach normal slot
                // handling.
                return true;
            }
        }

        // Anything outside the custom regions falls through to normal inventory slot interaction.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, slots and labels first. The hovered-slot tooltip
        // and the filter tooltips then draw on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        renderFilterTooltips(graphics, mouseX, mouseY);
    }

    /**
     * The first hovered filter slot returns early, so at most one filter-area tooltip is shown per
     * frame.
     */
    private void renderFilterTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        List<Item> filterItems = menu.getFilterItems();
        int maxSlots = menu.getMaxSlots();

        for (int i = 0; i < maxSlots; i++) {
            int row = i / FILTER_COLS;
            int col = i % FILTER_COLS;
            int x = leftPos + FILTER_GRID_X + col * FILTER_SLOT_SIZE;
            int y = topPos + FILTER_GRID_Y + row * FILTER_SLOT_SIZE;

            if (mouseX >= x && mouseX < x + FILTER_SLOT_SIZE &&
                mouseY >= y && mouseY < y + FILTER_SLOT_SIZE) {
                // An occupied slot shows the item's own tooltip; an empty one shows a single
                // translatable line instead.
                if (i < filterItems.size()) {
                    ItemStack stack = new ItemStack(filterItems.get(i));
                    graphics.renderTooltip(font, stack, mouseX, mouseY);
                } else {
                    List<Component> tooltip = new ArrayList<>();
                    tooltip.add(Component.translatable("gui.coalquarry.void_filter.empty_slot"));
                    graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
                }
                return;
            }
        }

        // Mode button tooltip
        int modeX = leftPos + MODE_BUTTON_X;
        int modeY = topPos + MODE_BUTTON_Y;
        if (mouseX >= modeX && mouseX < modeX + MODE_BUTTON_WIDTH &&
            mouseY >= modeY && mouseY < modeY + MODE_BUTTON_HEIGHT) {
            List<Component> tooltip = new ArrayList<>();
            // Each mode shows two lines, its name followed by its description.
            if (menu.isBlacklist()) {
                tooltip.add(Component.translatable("gui.coalquarry.void_filter.blacklist"));
                tooltip.add(Component.translatable("gui.coalquarry.void_filter.blacklist.desc"));
            } else {
                tooltip.add(Component.translatable("gui.coalquarry.void_filter.whitelist"));
                tooltip.add(Component.translatable("gui.coalquarry.void_filter.whitelist.desc"));
            }
            graphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }
}
