/*
 * Adds a JEI information page for the Coal Quarry digger block and each of its upgrade modules.
 * JEI finds this plugin, reads its id from getPluginUid, then calls registerRecipes. Each
 * registration call builds a fresh ItemStack from a block or item holder on CoalQuarryMod and
 * pairs it with a translation key. No recipe categories are registered, only the information
 * entries.
 */
package com.quariza.coalquarry.compat.jei;

import com.quariza.coalquarry.CoalQuarryMod;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The annotation lets JEI discover and construct this class, which relies on the implicit public
 * no-argument constructor.
 */
@JeiPlugin
public class CoalQuarryJeiPlugin implements IModPlugin {
    /**
     * JEI uses this id to tell plugins apart, so it should stay unique and unchanged.
     */
    private static final ResourceLocation PLUGIN_UID = ResourceLocation.fromNamespaceAndPath("coalquarry", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    /**
     * The holders are read with get() only when this method runs, not when the class loads. Each
     * Component is translated on the client by its key, so a key missing from the language files
     * shows up as the raw key text.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Add item information for the machine
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.COAL_QUARRY_DIGGER_BLOCK.get()),
            Component.translatable("jei.coalquarry.coal_quarry_digger.info")
        );

        // Add info for speed modules
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.SPEED_MODULE_1.get()),
            Component.translatable("jei.coalquarry.speed_module_1.info")
        );
        // Every tier is its own item and needs its own call and key, because each ItemStack
        // matches only one item.
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.SPEED_MODULE_2.get()),
            Component.translatable("jei.coalquarry.speed_module_2.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.SPEED_MODULE_3.get()),
            Component.translatable("jei.coalquarry.speed_module_3.info")
        );

        // Add info for fortune modules
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.FORTUNE_MODULE_1.get()),
            Component.translatable("jei.coalquarry.fortune_module_1.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.FORTUNE_MODULE_2.get()),
            Component.translatable("jei.coalquarry.fortune_module_2.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.FORTUNE_MODULE_3.get()),
            Component.translatable("jei.coalquarry.fortune_module_3.info")
        );

        // Add info for special modules
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.SILK_TOUCH_MODULE.get()),
            Component.translatable("jei.coalquarry.silk_touch_module.info")
        );
        // The radius modules are listed under the special-module comment, alongside silk touch.
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.RADIUS_MODULE_1.get()),
            Component.translatable("jei.coalquarry.radius_module_1.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.RADIUS_MODULE_2.get()),
            Component.translatable("jei.coalquarry.radius_module_2.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.RADIUS_MODULE_3.get()),
            Component.translatable("jei.coalquarry.radius_module_3.info")
        );
        // The fuel efficiency tiers follow the same pattern of one item, one key and one call.
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.FUEL_EFFICIENCY_MODULE_1.get()),
            Component.translatable("jei.coalquarry.fuel_efficiency_module_1.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.FUEL_EFFICIENCY_MODULE_2.get()),
            Component.translatable("jei.coalquarry.fuel_efficiency_module_2.info")
        );
        registration.addItemStackInfo(
            new ItemStack(CoalQuarryMod.FUEL_EFFICIENCY_MODULE_3.get()),
            Component.translatable("jei.coalquarry.fuel_efficiency_module_3.info")
        );
    }
}
