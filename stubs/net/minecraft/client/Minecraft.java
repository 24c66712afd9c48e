// Stand-in for Minecraft 1.21.1's Minecraft (the client): the open screen, the player, the game mode.
// In the stand-in the client shares the server's world, so its player is the server player.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance = new Minecraft(null, 427, 240);

    @Nullable
    public Screen screen;
    @Nullable
    public Player player;
    public final MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    private final int guiWidth;
    private final int guiHeight;
    private boolean shiftDown;

    private Minecraft(@Nullable Player player, int guiWidth, int guiHeight) {
        this.player = player;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.gameMode = new MultiPlayerGameMode(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Stand-in host: a new client for a new game start. */
    public static Minecraft start(Player player, int guiWidth, int guiHeight) {
        instance = new Minecraft(player, guiWidth, guiHeight);
        return instance;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, guiWidth, guiHeight);
        }
    }

    /** Stand-in host: whether the shift key is held (for shift-clicks). */
    public boolean isShiftDown() { return shiftDown; }
    public void setShiftDown(boolean shiftDown) { this.shiftDown = shiftDown; }
}
