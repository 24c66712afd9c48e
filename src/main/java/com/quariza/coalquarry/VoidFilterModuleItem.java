/*
 * Quarry module whose stack stores an ordered item filter and a blacklist flag in its custom data;
 * both are copied into the quarry stats when the module is applied. Every mutator reads the stored
 * set, changes it and writes the whole list back through a copy-and-replace tag pair. A stack with
 * nothing stored acts as a blacklist of four default items, and shift-use opens the filter menu
 * for the held stack.
 */
package com.quariza.coalquarry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class VoidFilterModuleItem extends QuarryModuleItem {

    /**
     * These are keys inside the custom data compound, and an absent key means the default, so
     * renaming one would reset every existing filter.
     */
    private static final String TAG_FILTER_ITEMS = "FilterItems";
    private static final String TAG_BLACKLIST = "Blacklist";

    // Maximum number of items that can be in the filter
    private static final int MAX_FILTER_SLOTS = 4;

    // Default items that are blacklisted when module is first created
    private static final Item[] DEFAULT_BLACKLIST = {
        Items.COBBLESTONE,
        Items.COBBLED_DEEPSLATE,
        Items.DIRT,
        Items.GRAVEL
    };

    public VoidFilterModuleItem(Item.Properties properties) {
        super(ModuleType.VOID_FILTER, 1, properties);
    }

    @Override
    public void applyEffect(QuarryStats stats) {
        // Filter settings live on the ItemStack; see the overload below
    }

    @Override
    public void applyEffect(QuarryStats stats, ItemStack stack) {
        stats.hasVoidFilter = true;
        stats.voidFilterBlacklist = isBlacklist(stack);
        // Copy filter items to stats
        stats.voidFilterItems.clear();
        // This replaces rather than merges the item set held in the stats.
        stats.voidFilterItems.addAll(getFilterItems(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        addEffectTooltip(tooltipComponents);
    }

    @Override
    protected void addEffectTooltip(List<Component> tooltipComponents) {
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.void_filter_slots",
            getMaxFilterSlots()).withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.coalquarry.void_filter_hint")
            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            // Only the server opens the menu; sidedSuccess reports success on both sides, while a
            // use without sneaking passes.
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                VoidFilterMenuProvider.open(serverPlayer, stack, hand);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    public int getMaxFilterSlots() {
        return MAX_FILTER_SLOTS;
    }

    // ===== Data Component Helpers =====

    private CompoundTag getCustomTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return new CompoundTag();
        }
        return customData.copyTag();
    }

    private void setCustomTag(ItemStack stack, CompoundTag tag) {
        // copyTag gives a copy, and storing a new CustomData replaces the whole component, so each
        // setter reads the current tag first to keep the other key.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ===== Filter Data Accessors =====

    public boolean isBlacklist(ItemStack stack) {
        CompoundTag tag = getCustomTag(stack);
        // Default to blacklist mode
        if (!tag.contains(TAG_BLACKLIST)) {
            // A missing flag means blacklist, matching the default list; a stored false means
            // whitelist.
            return true;
        }
        return tag.getBoolean(TAG_BLACKLIST);
    }

    public void setBlacklist(ItemStack stack, boolean blacklist) {
        CompoundTag tag = getCustomTag(stack);
        tag.putBoolean(TAG_BLACKLIST, blacklist);
        setCustomTag(stack, tag);
    }

    public Set<Item> getFilterItems(ItemStack stack) {
        Set<Item> items = new LinkedHashSet<>();
        CompoundTag tag = getCustomTag(stack);

        // Initialize with defaults if not set
        if (!tag.contains(TAG_FILTER_ITEMS)) {
            // Only a missing list, not an empty one, gives the four defaults; clearFilter stores
            // an empty list, which stays empty.
            for (Item item : DEFAULT_BLACKLIST) {
                items.add(item);
            }
            return items;
        }

        ListTag listTag = tag.getList(TAG_FILTER_ITEMS, Tag.TAG_STRING);
        for (int i = 0; i < listTag.size(); i++) {
            String itemId = listTag.getString(i);
            // A malformed id gives null and is skipped. An unregistered id resolves to AIR in the
            // registry and is skipped too, so a list naming a removed item shrinks on the next
            // write.
            ResourceLocation loc = ResourceLocation.tryParse(itemId);
            if (loc != null) {
                Item item = BuiltInRegistries.ITEM.get(loc);
                if (item != Items.AIR) {
                    // The LinkedHashSet keeps first-seen order and drops repeats, so a stored list
                    // of a, b, a reads back as a, b.
                    items.add(item);
                }
            }
        }

        return items;
    }

    public List<Item> getFilterItemsList(ItemStack stack) {
        // In the stored order, so the client and the server list a filter alike.
        return new ArrayList<>(getFilterItems(stack));
    }

    public void setFilterItems(ItemStack stack, Set<Item> items) {
        ListTag listTag = new ListTag();
        // Written in the set's iteration order, which the menu gives as its own list order.
        for (Item item : items) {
            ResourceLocation loc = BuiltInRegistries.ITEM.getKey(item);
            listTag.add(StringTag.valueOf(loc.toString()));
        }
        CompoundTag tag = getCustomTag(stack);
        tag.put(TAG_FILTER_ITEMS, listTag);
        setCustomTag(stack, tag);
    }

    /**
     * Add an item to the filter list.
     * @return true if added successfully, false if at max capacity
     */
    public boolean addFilterItem(ItemStack stack, Item item) {
        Set<Item> items = getFilterItems(stack);
        // The count includes filled-in defaults, so on a fresh stack the four defaults already
        // reach the cap and this returns false. The cap is checked before membership, so a full
        // filter also returns false for an item it already holds.
        if (items.size() >= getMaxFilterSlots()) {
            return false;
        }
        items.add(item);
        setFilterItems(stack, items);
        return true;
    }

    /**
     * Remove an item from the filter list.
     */
    public void removeFilterItem(ItemStack stack, Item item) {
        Set<Item> items = getFilterItems(stack);
        items.remove(item);
        // On a fresh stack this stores the remaining three defaults, after which the list is
        // explicit and no longer falls back to them.
        setFilterItems(stack, items);
    }

    /**
     * Toggle an item in the filter list.
     */
    public void toggleFilterItem(ItemStack stack, Item item) {
        Set<Item> items = getFilterItems(stack);
        if (items.contains(item)) {
            items.remove(item);
        } else if (items.size() < getMaxFilterSlots()) {
            items.add(item);
        }
        setFilterItems(stack, items);
    }

    /**
     * Clear all filter items.
     */
    public void clearFilter(ItemStack stack) {
        setFilterItems(stack, new HashSet<>());
    }

    /**
     * Reset to default blacklist (cobblestone, cobbled deepslate, dirt, gravel).
     */
    public void resetToDefault(ItemStack stack) {
        // Removing the whole custom data component clears both keys, so the next read gives
        // blacklist mode with the four defaults.
        stack.remove(DataComponents.CUSTOM_DATA);
    }
}
