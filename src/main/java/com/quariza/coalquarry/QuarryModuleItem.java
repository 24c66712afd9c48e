package com.quariza.coalquarry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base of every module item: its type and tier, and a tooltip of the tier followed by the effect
 * lines that each subclass adds.
 */
public abstract class QuarryModuleItem extends Item implements IQuarryModule {

    private static final String[] TIER_NUMERALS = {"I", "II", "III"};

    private final ModuleType moduleType;
    protected final int tier;

    protected QuarryModuleItem(ModuleType moduleType, int tier, Item.Properties properties) {
        super(properties);
        this.moduleType = moduleType;
        this.tier = tier;
    }

    @Override
    public ModuleType getModuleType() {
        return moduleType;
    }

    @Override
    public int getTier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.tier", getTierNumeral(tier))
                .withStyle(ChatFormatting.GRAY));
        addEffectTooltip(tooltipComponents);
    }

    /**
     * Adds the lines that describe what the module does.
     */
    protected abstract void addEffectTooltip(List<Component> tooltipComponents);

    /**
     * Tiers 1 to 3 as I, II, III; any other tier as its number.
     */
    protected static String getTierNumeral(int tier) {
        return tier >= 1 && tier <= TIER_NUMERALS.length ? TIER_NUMERALS[tier - 1] : String.valueOf(tier);
    }
}
