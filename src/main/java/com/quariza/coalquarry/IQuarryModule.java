package com.quariza.coalquarry;

import net.minecraft.world.item.ItemStack;

/**
 * Interface for Quarry Modules.
 * All modules must implement this to provide their stats/effects.
 */
public interface IQuarryModule {
    /**
     * Gets the module type (Speed, Radius, Silk Touch, etc.)
     */
    ModuleType getModuleType();
    
    /**
     * Gets the tier/level of the module (1, 2, or 3)
     */
    int getTier();
    
    /**
     * Applies this module's effect to quarry stats.
     */
    void applyEffect(QuarryStats stats);
    
    /**
     * Applies this module's effect with access to the ItemStack.
     * Default implementation calls the other applyEffect.
     * 
     * @param stats The quarry stats to modify
     * @param moduleStack The ItemStack of this module
     */
    default void applyEffect(QuarryStats stats, ItemStack moduleStack) {
        applyEffect(stats);
    }
}
