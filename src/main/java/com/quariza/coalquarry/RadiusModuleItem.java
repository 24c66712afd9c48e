/*
 * Module item that raises a quarry's dig radius by 7 per tier. applyEffect adds to the running
 * total, so modules stack: two tier-2 modules add 28 to QuarryConfig.DIG_RADIUS in
 * getEffectiveRadius.
 */
package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class RadiusModuleItem extends QuarryModuleItem {

    public RadiusModuleItem(int tier, Item.Properties properties) {
        super(ModuleType.RADIUS, tier, properties);
    }

    @Override
    public void applyEffect(QuarryStats stats) {
        stats.radiusBonus += tier * 7; // +7 per tier
    }

    @Override
    protected void addEffectTooltip(List<Component> tooltipComponents) {
        int bonus = tier * 7;
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.radius_bonus",
                "+" + bonus).withStyle(ChatFormatting.GREEN));
    }

    public static int getRadiusBonus(int tier) {
        return tier * 7;
    }
}
