/*
 * A quarry module item that sets the quarry's fortune level to at least its own tier, and shows
 * that tier as a green tooltip line.
 */
package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Fortune module - increases ore drops
 */
public class FortuneModuleItem extends QuarryModuleItem {

    public FortuneModuleItem(int tier, Item.Properties properties) {
        super(ModuleType.FORTUNE, tier, properties);
    }

    /**
     * With tier 2 and tier 3 modules both installed, the result is 3, not 5.
     */
    @Override
    public void applyEffect(QuarryStats stats) {
        // Higher tier fortune overrides lower tier
        stats.fortuneLevel = Math.max(stats.fortuneLevel, getTier());
    }

    @Override
    protected void addEffectTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.fortune_bonus",
            getTierNumeral(getTier())).withStyle(ChatFormatting.GREEN));
    }
}
