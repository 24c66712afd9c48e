/*
 * Client-only mod-bus listeners link each menu type from MenuTypeInit to the screen class that
 * draws it, and link the two quarry entity types to their renderers. Because of the Dist.CLIENT
 * filter, none of this class is loaded on a dedicated server.
 */
package com.quariza.coalquarry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side setup: registers menu screens and entity renderers.
 * Uses @EventBusSubscriber so NeoForge auto-registers via the mod bus.
 */
@EventBusSubscriber(modid = "coalquarry", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    /**
     * When the server opens a menu of one of these types, the client looks it up here and builds
     * the matching screen from the menu, the player inventory and the title.
     */
    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(MenuTypeInit.COAL_QUARRY_DIGGER_MENU.get(),
                (menu, inventory, title) -> new CoalQuarryDiggerScreen(menu, inventory, title));
        event.register(MenuTypeInit.QUARRY_COMPUTER_MENU.get(),
                (menu, inventory, title) -> new QuarryComputerScreen(menu, inventory, title));
        event.register(MenuTypeInit.VOID_FILTER_MENU.get(),
                (menu, inventory, title) -> new VoidFilterScreen(menu, inventory, title));
        event.register(MenuTypeInit.XP_COLLECTOR_MENU.get(),
                (menu, inventory, title) -> new XPCollectorScreen(menu, inventory, title));
    }

    /**
     * Each renderer constructor reference acts as the factory that the client calls with a
     * renderer context when it creates renderers.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EntityTypeInit.QUARRY_DRILL.get(), QuarryDrillRenderer::new);
        event.registerEntityRenderer(EntityTypeInit.QUARRY_BORDER.get(), QuarryBorderRenderer::new);
    }
}
