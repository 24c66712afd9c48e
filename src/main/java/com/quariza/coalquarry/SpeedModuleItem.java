/*
 * Speed upgrade module whose tier picks a multiplier from a fixed table, multiplies it into the
 * quarry stats and shows it in the tooltip.
 */
package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class SpeedModuleItem extends QuarryModuleItem {

    private static final float[] SPEED_MULTIPLIERS = {1.5f, 2f, 3f};

    public SpeedModuleItem(int tier, Item.Properties properties) {
        super(ModuleType.SPEED, tier, properties);
    }

    @Override
    public void applyEffect(QuarryStats stats) {
        // This multiplies rather than assigns, so two calls on the same stats compound: 1.5 then 2
        // gives 3.0.
        stats.speedMultiplier *= getSpeedMultiplier();
    }

    @Override
    protected void addEffectTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.speed_bonus",
            String.format("%.1fx", getSpeedMultiplier()))
            .withStyle(ChatFormatting.AQUA));
    }

    public float getSpeedMultiplier() {
        // Tier 1 gives 1.5 and tier 2 gives 2; tier 3 and above clamp to the last entry, 3.
        return SPEED_MULTIPLIERS[Math.min(tier - 1, SPEED_MULTIPLIERS.length - 1)];
    }

    // Static helper to get multiplier for a given tier without needing to instantiate
    public static float getSpeedMultiplierForTier(int tier) {
        return SPEED_MULTIPLIERS[Math.min(tier - 1, SPEED_MULTIPLIERS.length - 1)];
    }
}
