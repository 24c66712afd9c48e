// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode: the client's clicks, passed to the server menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The client's menu predicts the click, then the server's menu does it; the carried stack follows the server. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu server = player.containerMenu;
        if (server.containerId != containerId) return;
        AbstractContainerMenu client = minecraft.screen instanceof MenuAccess<?> access ? access.getMenu() : null;
        if (client != null && client.containerId == containerId) {
            client.clicked(slotId, button, clickType, player);
        }
        server.clicked(slotId, button, clickType, player);
        server.broadcastChanges();
        if (client != null) {
            client.setCarried(server.getCarried().copy());
        }
    }

    /** Reaches the server menu's clickMenuButton, as the game's container button packet does. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = minecraft.player;
        AbstractContainerMenu server = player.containerMenu;
        if (server.containerId == containerId && server.clickMenuButton(player, buttonId)) {
            server.broadcastChanges();
        }
    }
}
