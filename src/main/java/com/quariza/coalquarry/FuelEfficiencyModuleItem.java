/*
 * A quarry module that multiplies the quarry's fuel efficiency by a factor that depends on its
 * tier. The tooltip shows the factor and the resulting blocks per fuel.
 */
package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Fuel efficiency module - reduces fuel consumption
 */
public class FuelEfficiencyModuleItem extends QuarryModuleItem {
    
    // Efficiency multipliers: I=1.5x, II=2.0x, III=3.0x
    private static final float[] EFFICIENCY_MULTIPLIERS = {1.5f, 2.0f, 3.0f};

    public FuelEfficiencyModuleItem(int tier, Item.Properties properties) {
        super(ModuleType.FUEL_EFFICIENCY, tier, properties);
    }

    @Override
    public void applyEffect(QuarryStats stats) {
        stats.fuelEfficiencyMultiplier *= getEfficiencyMultiplier();
    }

    @Override
    protected void addEffectTooltip(List<Component> tooltipComponents) {
        int blocksPerFuel = (int)(QuarryConfig.BLOCKS_PER_FUEL * getEfficiencyMultiplier());  // 8 * 1.5 = 12, 8 * 2 = 16, 8 * 3 = 24
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.fuel_efficiency_bonus",
            String.format("%.1fx", getEfficiencyMultiplier()),
            blocksPerFuel).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Gets the efficiency multiplier for this module tier
     */
    public float getEfficiencyMultiplier() {
        // Tier 1 maps to index 0; Math.min clamps tiers above 3 to the last entry, so tier 5 gives
        // index 2 and 3.0.
        return EFFICIENCY_MULTIPLIERS[Math.min(tier - 1, EFFICIENCY_MULTIPLIERS.length - 1)];
    }

    /**
     * Gets the efficiency multiplier for a specific tier
     */
    public static float getEfficiencyMultiplierForTier(int tier) {
        // The same lookup as above, for any tier, without needing an item instance.
        return EFFICIENCY_MULTIPLIERS[Math.min(tier - 1, EFFICIENCY_MULTIPLIERS.length - 1)];
    }
}
