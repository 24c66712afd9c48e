package com.quariza.coalquarry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds accumulated stats from all modules installed in a quarry.
 */
public class QuarryStats {
    // Radius
    public int radiusBonus = 0;

    // Speed
    public float speedMultiplier = 1.0f;

    // Fortune
    public int fortuneLevel = 0;

    // Silk Touch
    public boolean silkTouch = false;

    // Fuel Efficiency
    public float fuelEfficiencyMultiplier = 1.0f;

    // Void Filter
    public boolean hasVoidFilter = false;
    public Set<Item> voidFilterItems = new HashSet<>();
    public boolean voidFilterBlacklist = true;

    /**
     * Restores the field defaults. The set is cleared in place, so anyone holding it sees it
     * emptied.
     */
    public void reset() {
        radiusBonus = 0;
        speedMultiplier = 1.0f;
        fortuneLevel = 0;
        silkTouch = false;
        fuelEfficiencyMultiplier = 1.0f;
        hasVoidFilter = false;
        voidFilterItems.clear();
        voidFilterBlacklist = true;
    }

    /**
     * Returns true if the given item stack should be voided.
     */
    public boolean shouldVoid(ItemStack stack) {
        // With no filter, or for an empty stack, nothing is ever voided.
        if (!hasVoidFilter || stack.isEmpty()) return false;

        boolean inList = voidFilterItems.contains(stack.getItem());

        // Blacklist: void if item IS in list
        // Whitelist: void if item is NOT in list
        return voidFilterBlacklist ? inList : !inList;
    }

    /**
     * Calculate effective radius from base + bonus.
     */
    public int getEffectiveRadius() {
        return QuarryConfig.DIG_RADIUS + radiusBonus;
    }

    /**
     * Calculate effective ticks per block from base and multiplier.
     */
    public int getEffectiveTicksPerBlock() {
        // Base of 20 ticks per block, divided by the multiplier and floored, with a minimum of 1.
        // Example: 1.5 gives 13, 25 gives 0 which clamps to 1, and 0 gives Integer.MAX_VALUE from
        // the infinite float.
        return Math.max(1, (int) (QuarryConfig.TICKS_PER_BLOCK / speedMultiplier));
    }

    /**
     * Calculate effective blocks per fuel from base and efficiency.
     */
    public int getEffectiveBlocksPerFuel() {
        // Base of 8 blocks per fuel item, floored, with a minimum of 1. Example: 1.25 gives 10,
        // and anything below 0.125 gives 1.
        return Math.max(1, (int) (QuarryConfig.BLOCKS_PER_FUEL * fuelEfficiencyMultiplier));
    }
}
