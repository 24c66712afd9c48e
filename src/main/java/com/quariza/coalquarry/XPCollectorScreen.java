package com.quariza.coalquarry;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Screen for the XP Collector, drawn with fills: the bottle slots, a bar of the stored XP and a
 * label of it against the maximum.
 */
public class XPCollectorScreen extends AbstractContainerScreen<XPCollectorMenu> {

    private static final int COLOR_TEXT = 0x404040;

    private static final int XP_BAR_X = 8;
    private static final int XP_BAR_Y = 60;
    private static final int XP_BAR_WIDTH = 160;
    private static final int XP_BAR_HEIGHT = 6;

    public XPCollectorScreen(XPCollectorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);

        // A dark frame around every slot, bottles and player inventory alike
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            graphics.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }

        // Stored XP as a share of the maximum. Example: 250 of 1000 fills 40 of 160 pixels.
        int barX = leftPos + XP_BAR_X;
        int barY = topPos + XP_BAR_Y;
        int filled = XP_BAR_WIDTH * Math.min(menu.getStoredXP(), menu.getMaxXP()) / menu.getMaxXP();
        graphics.fill(barX - 1, barY - 1, barX + XP_BAR_WIDTH + 1, barY + XP_BAR_HEIGHT + 1, 0xFF373737);
        graphics.fill(barX, barY, barX + filled, barY + XP_BAR_HEIGHT, 0xFF80FF20);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 6, COLOR_TEXT, false);
        Component xpLabel = Component.translatable("gui.coalquarry.xp_stored", menu.getStoredXP(), menu.getMaxXP());
        graphics.drawString(font, xpLabel, 8, 18, COLOR_TEXT, false);
        graphics.drawString(font, playerInventoryTitle, 8, this.imageHeight - 96 + 2, COLOR_TEXT, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
