package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Silk touch module - mined blocks drop themselves. Single tier.
 */
public class SilkTouchModuleItem extends QuarryModuleItem {

    public SilkTouchModuleItem(Item.Properties properties) {
        super(ModuleType.SILK_TOUCH, 1, properties);
    }

    @Override
    public void applyEffect(QuarryStats stats) {
        // The quarry clears fortune and gives no XP while this is set
        stats.silkTouch = true;
    }

    @Override
    protected void addEffectTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.silk_touch")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
