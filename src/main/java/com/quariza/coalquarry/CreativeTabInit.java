/*
 * Builds the mod's single creative tab in its own deferred register, which CoalQuarryMod's
 * constructor attaches to the mod bus through register. The tab lists every item that
 * CoalQuarryMod registers.
 */
package com.quariza.coalquarry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CreativeTabInit {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = 
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, CoalQuarryMod.MOD_ID);

    /**
     * Both the icon and the item list are built lazily, so the item handles are resolved only
     * after the items exist.
     */
    public static final Supplier<CreativeModeTab> COAL_QUARRY_TAB = CREATIVE_MODE_TABS.register(
            "coal_quarry_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.coalquarry"))
                    .icon(() -> new ItemStack(CoalQuarryMod.COAL_QUARRY_DIGGER_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // The accept order sets the display order: the three blocks first, then
                        // the modules grouped by type, with tiers ascending.
                        output.accept(CoalQuarryMod.COAL_QUARRY_DIGGER_ITEM.get());
                        output.accept(CoalQuarryMod.QUARRY_COMPUTER_ITEM.get());
                        output.accept(CoalQuarryMod.XP_COLLECTOR_ITEM.get());
                        output.accept(CoalQuarryMod.RADIUS_MODULE_1.get());
                        output.accept(CoalQuarryMod.RADIUS_MODULE_2.get());
                        output.accept(CoalQuarryMod.RADIUS_MODULE_3.get());
                        output.accept(CoalQuarryMod.SPEED_MODULE_1.get());
                        output.accept(CoalQuarryMod.SPEED_MODULE_2.get());
                        output.accept(CoalQuarryMod.SPEED_MODULE_3.get());
                        output.accept(CoalQuarryMod.SILK_TOUCH_MODULE.get());
                        output.accept(CoalQuarryMod.FORTUNE_MODULE_1.get());
                        output.accept(CoalQuarryMod.FORTUNE_MODULE_2.get());
                        output.accept(CoalQuarryMod.FORTUNE_MODULE_3.get());
                        output.accept(CoalQuarryMod.FUEL_EFFICIENCY_MODULE_1.get());
                        output.accept(CoalQuarryMod.FUEL_EFFICIENCY_MODULE_2.get());
                        output.accept(CoalQuarryMod.FUEL_EFFICIENCY_MODULE_3.get());
                        // Seventeen entries in all, matching the seventeen item handles in
                        // CoalQuarryMod.
                        output.accept(CoalQuarryMod.VOID_FILTER_MODULE.get());
                    })
                    .build()
    );

    /**
     * Called once from the mod constructor; without this call, the tab is never registered.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
