/*
 * Client-side screen for the quarry digger's container. It draws a textured panel, six module slot
 * frames, a progress arrow sized to the break progress, three output-direction buttons around a
 * compass point, a filter button that appears only while a filter module is installed, and a
 * blinking coal warning, then lays tooltips over them. Every frame it reads the menu's values
 * fresh: output direction, progress, ticks per block, radius and the coal flag. Clicks on the
 * filter or direction buttons only send packets to the server, and only when the menu has a block
 * entity. Direction buttons are defined relative to the block entity's digging direction and
 * turned into absolute directions on each click and draw, using EAST when there is no block
 * entity.
 */
package com.quariza.coalquarry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class CoalQuarryDiggerScreen extends AbstractContainerScreen<CoalQuarryDiggerMenu> {

    protected static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("coalquarry", "textures/gui/container/coal_quarry_digger.png");
    /**
     * Size of the panel area drawn from the texture. The constructor copies it into imageWidth and
     * imageHeight so the base screen can centre the panel when it computes leftPos and topPos.
     */
    protected static final int TEX_WIDTH = 176;
    protected static final int TEX_HEIGHT = 166;

    /**
     * Full size of the texture sheet. blit needs it to turn pixel offsets into UVs, because the
     * arrow fill sprite lies outside the 176x166 panel area at u=176.
     */
    private static final int TEXTURE_FILE_WIDTH = 256;
    private static final int TEXTURE_FILE_HEIGHT = 256;

    private static final int COLOR_TEXT = 0x404040;

    /**
     * Arrow rectangle in panel coordinates. The same rectangle is the hover region for the
     * progress tooltip, so moving the arrow here also moves where its tooltip responds.
     */
    private static final int PROGRESS_ARROW_X = 105;
    private static final int PROGRESS_ARROW_Y = 36;
    private static final int PROGRESS_ARROW_WIDTH = 24;
    private static final int PROGRESS_ARROW_HEIGHT = 16;

    // Progress arrow fill area in texture
    private static final int ARROW_FILL_TEX_X = 176;
    /**
     * Source row of the filled arrow sprite. Only its width is cropped to show progress, while its
     * height stays PROGRESS_ARROW_HEIGHT.
     */
    private static final int ARROW_FILL_TEX_Y = 14;
    private static final int DIR_BUTTON_SIZE = 12;

    /**
     * Filter button rectangle in panel coordinates. Drawing, the click test and the tooltip all
     * check it through isHovering, so they always agree.
     */
    private static final int FILTER_BTN_X = 138;
    private static final int FILTER_BTN_Y = 60; // Below compass
    private static final int FILTER_BTN_W = 36;
    private static final int FILTER_BTN_H = 12;

    // Compass-relative directions
    private enum RelativeDir {
        /**
         * Only these three choices exist, so the digging direction itself, its opposite and DOWN
         * can never be picked from this screen.
         */
        UP, LEFT, RIGHT
    }
    /**
     * Each entry holds a button's centre point, not its corner. Every user subtracts
     * DIR_BUTTON_SIZE / 2 to get the top-left corner.
     */
    private static final Map<RelativeDir, int[]> RELATIVE_BUTTON_POSITIONS = new HashMap<>();
    private static final Map<RelativeDir, String> RELATIVE_SYMBOLS;

    private static final int WARNING_X = 80;
    private static final int WARNING_Y = 18;
    private static final int WARNING_SIZE = 16;

    static {
        // With base (150,45) and a spacing equal to the 12 px button size, the centres are UP
        // (150,33), LEFT (138,45) and RIGHT (162,45), so the buttons sit edge to edge. For
        // example, UP's top-left corner is (144,27).
        int baseX = 150;
        int baseY = 45;
        int spacing = DIR_BUTTON_SIZE;
        RELATIVE_BUTTON_POSITIONS.put(RelativeDir.UP, new int[]{baseX, baseY - spacing});
        RELATIVE_BUTTON_POSITIONS.put(RelativeDir.LEFT, new int[]{baseX - spacing, baseY});
        RELATIVE_BUTTON_POSITIONS.put(RelativeDir.RIGHT, new int[]{baseX + spacing, baseY});

        RELATIVE_SYMBOLS = new HashMap<>();
        RELATIVE_SYMBOLS.put(RelativeDir.UP, "↑");
        RELATIVE_SYMBOLS.put(RelativeDir.LEFT, "←");
        RELATIVE_SYMBOLS.put(RelativeDir.RIGHT, "→");
    }

    // Helpers for relative <-> absolute conversion
    private Direction relativeToAbsolute(RelativeDir rel) {
        // UP is fixed, while LEFT and RIGHT turn about the vertical axis from the digging
        // direction. When digging NORTH, LEFT gives WEST and RIGHT gives EAST.
        if (rel == RelativeDir.UP) return Direction.UP;
        Direction diggingDir = menu.be != null ? menu.be.getDiggingDirection() : Direction.EAST;
        if (rel == RelativeDir.LEFT) return diggingDir.getCounterClockWise();
        return diggingDir.getClockWise(); // RIGHT
    }
    /**
     * Inverse of relativeToAbsolute. It returns null for DOWN, for the digging direction and for
     * its opposite, because no button stands for them.
     */
    private RelativeDir absoluteToRelative(Direction dir) {
        if (dir == Direction.UP) return RelativeDir.UP;
        Direction diggingDir = menu.be != null ? menu.be.getDiggingDirection() : Direction.EAST;
        if (dir == diggingDir.getCounterClockWise()) return RelativeDir.LEFT;
        if (dir == diggingDir.getClockWise()) return RelativeDir.RIGHT;
        return null; // fallback
    }

    /**
     * The image size must be set here, before init runs, because the base screen computes leftPos
     * and topPos from imageWidth and imageHeight.
     */
    public CoalQuarryDiggerScreen(CoalQuarryDiggerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = TEX_WIDTH;
        this.imageHeight = TEX_HEIGHT;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Check if filter button was clicked
            if (button == 0 && isHovering(FILTER_BTN_X, FILTER_BTN_Y, FILTER_BTN_W, FILTER_BTN_H, (int)mouseX, (int)mouseY)) {
                 if (menu.be != null && !menu.be.getVoidFilterModuleStack().isEmpty()) {
                     // Send packet to server to open filter config
                     PacketDistributor.sendToServer(new OpenVoidFilterConfigPayload(menu.be.getBlockPos()));
                     return true;
                 }
            }
        
        // Check if any relative direction button was clicked
        for (RelativeDir relDir : RelativeDir.values()) {
            // Direction buttons react to any mouse button. Returning true uses up the click, so
            // super never treats it as a slot click.
            int[] pos = RELATIVE_BUTTON_POSITIONS.get(relDir);
            // The mouse is in screen coordinates here, so the button corner is moved into screen
            // space by adding leftPos and topPos. isHovering works the other way, by subtracting
            // them from the mouse.
            int btnX = leftPos + pos[0] - DIR_BUTTON_SIZE / 2;
            int btnY = topPos + pos[1] - DIR_BUTTON_SIZE / 2;

            if (mouseX >= btnX && mouseX < btnX + DIR_BUTTON_SIZE &&
                mouseY >= btnY && mouseY < btnY + DIR_BUTTON_SIZE) {
                Direction absoluteDir = relativeToAbsolute(relDir);
                onDirectionButtonClick(absoluteDir);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The screen is not updated here. The highlight changes only after the server applies the
     * packet and the menu's output direction syncs back.
     */
    private void onDirectionButtonClick(Direction direction) {
        if (menu.be != null) {
            PacketDistributor.sendToServer(new SetOutputDirectionPayload(menu.be.getBlockPos(), direction));
        }
    }

    /**
     * Layers are drawn in order, and each later fill covers the earlier ones, so the background
     * must come first and the warning last.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Always blit main background first as base layer
        guiGraphics.blit(TEXTURE, leftPos, topPos, 0, 0, TEX_WIDTH, TEX_HEIGHT, TEXTURE_FILE_WIDTH, TEXTURE_FILE_HEIGHT);

        renderModuleSlotBackgrounds(guiGraphics);
        renderProgressArrow(guiGraphics);
        renderDirectionButtons(guiGraphics, mouseX, mouseY);
        renderFilterButton(guiGraphics, mouseX, mouseY);

        if (menu.needsMoreCoal()) {
            renderCoalWarning(guiGraphics, mouseX, mouseY);
        }
    }

    protected void renderFilterButton(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Only render if filter is installed
        if (menu.be == null || menu.be.getVoidFilterModuleStack().isEmpty()) {
            return; // Hide button if no filter installed
        }
        
        int x = leftPos + FILTER_BTN_X;
        int y = topPos + FILTER_BTN_Y;
        boolean hovered = isHovering(FILTER_BTN_X, FILTER_BTN_Y, FILTER_BTN_W, FILTER_BTN_H, mouseX, mouseY);
        
        // The colours include an alpha byte of FF because fill takes ARGB, and a zero alpha would
        // leave the button invisible.
        int bgColor = hovered ? 0xFF4080FF : 0xFF3060C0;

        guiGraphics.fill(x, y, x + FILTER_BTN_W, y + FILTER_BTN_H, bgColor);
        // Four 1-pixel strips along the top, bottom, left and right edges make the black border.
        guiGraphics.fill(x, y, x + FILTER_BTN_W, y + 1, 0xFF000000); guiGraphics.fill(x, y + FILTER_BTN_H - 1, x + FILTER_BTN_W, y + FILTER_BTN_H, 0xFF000000);
        guiGraphics.fill(x, y, x + 1, y + FILTER_BTN_H, 0xFF000000); guiGraphics.fill(x + FILTER_BTN_W - 1, y, x + FILTER_BTN_W, y + FILTER_BTN_H, 0xFF000000);

        String text = "Filter";
        // Centres the label by subtracting half the text width and half the line height. The +1 on
        // the draw call moves it down one more pixel.
        int textX = x + FILTER_BTN_W / 2 - font.width(text) / 2;
        int textY = y + FILTER_BTN_H / 2 - font.lineHeight / 2;
        guiGraphics.drawString(font, text, textX, textY + 1, 0xFFFFFF, false);
    }

    /**
     * Draws a 3 by 2 grid of 18 px slot frames, with a dark top-left edge and a light bottom-right
     * edge for a bevel. Column 2 of row 1 lands at panel (44,44).
     */
    protected void renderModuleSlotBackgrounds(GuiGraphics guiGraphics) {
        int slotBg = 0xFF8B8B8B;
        int borderTopLeft = 0xFF373737;
        int borderBotRight = 0xFFCFCFCF;
        int moduleStartX = 8;
        int[] yPositions = {26, 44};

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                int x = leftPos + moduleStartX + col * 18;
                int y = topPos + yPositions[row];
                guiGraphics.fill(x, y, x + 18, y + 18, slotBg);
                guiGraphics.fill(x, y, x + 17, y + 1, borderTopLeft);
                guiGraphics.fill(x, y, x + 1, y + 17, borderTopLeft);
                guiGraphics.fill(x + 1, y + 17, x + 18, y + 18, borderBotRight);
                guiGraphics.fill(x + 17, y + 1, x + 18, y + 18, borderBotRight);
            }
        }
    }

    protected void renderCoalWarning(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int size = WARNING_SIZE;
        int x = leftPos + WARNING_X;
        int y = topPos + WARNING_Y;
        // Toggles every 500 ms based on whether the clock divided by 500 is even. At 1200 ms that
        // value is 2, which is even, so the bright red is shown.
        boolean blink = (System.currentTimeMillis() / 500) % 2 == 0;
        int bgColor = blink ? 0xFFFF0000 : 0xFFAA0000;

        guiGraphics.fill(x, y, x + size, y + size, bgColor);
        guiGraphics.fill(x, y, x + size, y + 1, 0xFF000000); guiGraphics.fill(x, y + size - 1, x + size, y + size, 0xFF000000);
        guiGraphics.fill(x, y, x + 1, y + size, 0xFF000000); guiGraphics.fill(x + size - 1, y, x + size, y + size, 0xFF000000);

        String symbol = "!";
        int textX = x + (size / 2) - (font.width(symbol) / 2);
        int textY = y + (size / 2) - (font.lineHeight / 2);
        guiGraphics.drawString(font, symbol, textX, textY, 0xFFFFFF, false);

        // Tooltip handled in renderIndicatorTooltips
    }

    protected void renderDirectionButtons(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The output direction is read once per frame and compared with each button's absolute
        // direction.
        Direction currentDir = menu.getOutputDirection();

        for (RelativeDir relDir : RelativeDir.values()) {
            int[] pos = RELATIVE_BUTTON_POSITIONS.get(relDir);
            int btnX = leftPos + pos[0] - DIR_BUTTON_SIZE / 2;
            int btnY = topPos + pos[1] - DIR_BUTTON_SIZE / 2;
            Direction absoluteDir = relativeToAbsolute(relDir);

            boolean isHovered = mouseX >= btnX && mouseX < btnX + DIR_BUTTON_SIZE && mouseY >= btnY && mouseY < btnY + DIR_BUTTON_SIZE;
            // At most one button can match. If the output points forward, backward or down, none
            // of the buttons is lit.
            boolean isActive = absoluteDir.equals(currentDir); // Highlight the button whose absolute direction matches current output

            int bgColor;
            if (isActive) {
                bgColor = isHovered ? 0xFF00FF00 : 0xFF00AA00;
            } else {
                bgColor = isHovered ? 0xFFAAAAAA : 0xFF555555;
            }

            guiGraphics.fill(btnX, btnY, btnX + DIR_BUTTON_SIZE, btnY + DIR_BUTTON_SIZE, bgColor);
            guiGraphics.fill(btnX, btnY, btnX + DIR_BUTTON_SIZE, btnY + 1, 0xFF000000); guiGraphics.fill(btnX, btnY + DIR_BUTTON_SIZE - 1, btnX + DIR_BUTTON_SIZE, btnY + DIR_BUTTON_SIZE, 0xFF000000);
            guiGraphics.fill(btnX, btnY, btnX + 1, btnY + DIR_BUTTON_SIZE, 0xFF000000); guiGraphics.fill(btnX + DIR_BUTTON_SIZE - 1, btnY, btnX + DIR_BUTTON_SIZE, btnY + DIR_BUTTON_SIZE, 0xFF000000);

            String symbol = RELATIVE_SYMBOLS.get(relDir);
            int textX = btnX + DIR_BUTTON_SIZE / 2 - font.width(symbol) / 2;
            int textY = btnY + DIR_BUTTON_SIZE / 2 - font.lineHeight / 2;
            guiGraphics.drawString(font, symbol, textX, textY, 0xFFFFFF, false);

            // Tooltip handled in renderIndicatorTooltips
        }
    }

    /**
     * Progress is synced through the menu in ticks, and ticks per block is the total. Both are
     * read each frame.
     */
    protected void renderProgressArrow(GuiGraphics guiGraphics) {
        int progress = menu.getBreakProgress();
        int maxProgress = menu.getTicksPerBlock();

        // This guard prevents division by zero when maxProgress is 0 and skips a zero-width blit
        // when idle.
        if (maxProgress > 0 && progress > 0) {
            // Scales the progress to the 24 px arrow and truncates. For example, 30 of 60 ticks
            // gives 0.5 × 24, so 12 px are filled.
            int progressWidth = (int)((float)progress / maxProgress * PROGRESS_ARROW_WIDTH);
            int destX = leftPos + PROGRESS_ARROW_X;
            int destY = topPos + PROGRESS_ARROW_Y;
            guiGraphics.blit(TEXTURE, destX, destY,
                          ARROW_FILL_TEX_X, ARROW_FILL_TEX_Y,
                          progressWidth, PROGRESS_ARROW_HEIGHT,
                          TEXTURE_FILE_WIDTH, TEXTURE_FILE_HEIGHT);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel, because the base screen has already moved
        // the drawing origin to leftPos and topPos.
        guiGraphics.drawString(font, title, 8, 6, COLOR_TEXT, false);

        int effectiveRadius = menu.getEffectiveRadius();
        // A radius of 5 becomes the text "5x5", which is passed as the argument of the translation
        // key.
        String radiusText = effectiveRadius + "x" + effectiveRadius;
        Component radiusLabel = Component.translatable("gui.coalquarry.radius", radiusText);
        guiGraphics.drawString(font, radiusLabel, 134, 6, COLOR_TEXT, false);

        // With a panel height of 166, this is 166 − 96 + 2, which puts the inventory title at y =
        // 72.
        guiGraphics.drawString(font, playerInventoryTitle, 8, this.imageHeight - 96 + 2, COLOR_TEXT, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super draws the background, slots and labels. Item tooltips come next, and the custom
        // tooltips are drawn last so they sit on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);

        // Add tooltips for custom elements
        renderIndicatorTooltips(guiGraphics, mouseX, mouseY);
    }

    /**
     * The checks run in priority order, and most branches return after drawing one tooltip. The
     * progress branch does not return, but its rectangle does not overlap any direction button.
     */
    protected void renderIndicatorTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coal warning tooltip
        if (menu.needsMoreCoal() && isHovering(WARNING_X, WARNING_Y, WARNING_SIZE, WARNING_SIZE, mouseX, mouseY)) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.translatable("gui.coalquarry.needs_coal").withStyle(style -> style.withColor(0xFF5555))); // Red
            guiGraphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
            return;
        }
        
        // Filter button tooltip
        if (menu.be != null && !menu.be.getVoidFilterModuleStack().isEmpty() && isHovering(FILTER_BTN_X, FILTER_BTN_Y, FILTER_BTN_W, FILTER_BTN_H, mouseX, mouseY)) {
             List<Component> tooltip = new ArrayList<>();
             tooltip.add(Component.translatable("gui.coalquarry.configure_filter"));
             guiGraphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
             return;
        }


        // Progress indicator tooltip
        if (isHovering(PROGRESS_ARROW_X, PROGRESS_ARROW_Y, PROGRESS_ARROW_WIDTH, PROGRESS_ARROW_HEIGHT, mouseX, mouseY)) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.translatable("gui.coalquarry.progress"));

            // Show progress percentage
            int currentProgress = menu.getBreakProgress();
            int maxProgress = menu.getTicksPerBlock();
            if (currentProgress > 0) {
                // Truncates to a whole percent. For example, 45 of 60 ticks gives 75%, shown as
                // "75% (45 / 60 ticks)".
                int percentage = (int)((float)currentProgress / maxProgress * 100);
                tooltip.add(Component.literal(percentage + "% (" + currentProgress + " / " + maxProgress + " ticks)"));
            } else {
                tooltip.add(Component.translatable("gui.coalquarry.idle"));
            }
            guiGraphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
        }

        // Direction button tooltips
        for (RelativeDir relDir : RelativeDir.values()) {
            int[] pos = RELATIVE_BUTTON_POSITIONS.get(relDir);
            // The corner stays in panel coordinates here, unlike in mouseClicked, because
            // isHovering subtracts leftPos and topPos from the mouse.
            int dirBtnX = pos[0] - DIR_BUTTON_SIZE / 2;
            int dirBtnY = pos[1] - DIR_BUTTON_SIZE / 2;

            if (isHovering(dirBtnX, dirBtnY, DIR_BUTTON_SIZE, DIR_BUTTON_SIZE, mouseX, mouseY)) {
                List<Component> tooltip = new ArrayList<>();
                // The translation key comes from the enum name, so LEFT looks up
                // "gui.coalquarry.direction.left". Renaming a constant means renaming its lang key
                // too.
                String relDirName = relDir.name().toLowerCase();
                tooltip.add(Component.translatable("gui.coalquarry.direction." + relDirName));

                // Show if this is the current output direction
                Direction absoluteDir = relativeToAbsolute(relDir);
                if (absoluteDir.equals(menu.getOutputDirection())) {
                    tooltip.add(Component.translatable("gui.coalquarry.direction.current").withStyle(style -> style.withColor(0x00AA00))); // Green
                }

                guiGraphics.renderTooltip(font, tooltip, Optional.empty(), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Moves the mouse into panel coordinates and tests half-open ranges. A 12 px button at x 144
     * matches 144 through 155 but not 156.
     */
    private boolean isHovering(int x, int y, int width, int height, int mouseX, int mouseY) {
        int relX = mouseX - this.leftPos;
        int relY = mouseY - this.topPos;
        return relX >= x && relX < x + width && relY >= y && relY < y + height;
    }
}
