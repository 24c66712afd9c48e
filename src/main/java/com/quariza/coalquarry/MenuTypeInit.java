/*
 * Registers four menu types. Each is built on the client by a factory that reads extra data from
 * the buffer the server writes when it opens the menu. The digger, computer and XP collector menus
 * read a single block position. The void filter menu reads a mode byte and then either a quarry
 * position plus slot index, or a hand ordinal. The opener must write exactly that layout in that
 * order, or the reads go out of step.
 */
package com.quariza.coalquarry;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MenuTypeInit {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            BuiltInRegistries.MENU,
            CoalQuarryMod.MOD_ID
    );

    /**
     * The client rebuilds the menu from the block position the server wrote first in the extra
     * data.
     */
    public static final Supplier<MenuType<CoalQuarryDiggerMenu>> COAL_QUARRY_DIGGER_MENU =
            MENUS.register("coal_quarry_digger_menu", () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                return new CoalQuarryDiggerMenu(windowId, inv, data.readBlockPos());
            }));

    public static final Supplier<MenuType<QuarryComputerMenu>> QUARRY_COMPUTER_MENU =
            MENUS.register("quarry_computer_menu", () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                return new QuarryComputerMenu(windowId, inv, data.readBlockPos());
            }));

    public static final Supplier<MenuType<VoidFilterMenu>> VOID_FILTER_MENU = MENUS.register(
        "void_filter_menu",
        () -> IMenuTypeExtension.create((windowId, inv, data) -> {
            // A mode of 1 selects the installed-in-quarry layout; any other value is read as the
            // handheld layout.
            byte mode = data.readByte();
            if (mode == 1) {
                // Quarry mode: read block pos and slot index
                BlockPos quarryPos = data.readBlockPos();
                int slotIndex = data.readInt();
                
                // Get the quarry block entity
                BlockEntity be = inv.player.level().getBlockEntity(quarryPos);
                if (be instanceof CoalQuarryDiggerBlockEntity quarry) {
                    // The stack comes from the quarry's void filter module; slotIndex is only
                    // passed along to the menu.
                    ItemStack stack = quarry.getVoidFilterModuleStack();
                    return new VoidFilterMenu(windowId, inv, stack, quarryPos, slotIndex);
                }
                // No quarry at the given position: no menu is created
                return null;
            } else {
                // Handheld mode: read hand
                int handOrdinal = data.readInt();
                InteractionHand hand = InteractionHand.values()[handOrdinal];
                ItemStack stack = inv.player.getItemInHand(hand);
                return new VoidFilterMenu(windowId, inv, stack, hand);
            }
        })
    );

    /**
     * Same single-position layout as the digger and computer menus.
     */
    public static final Supplier<MenuType<XPCollectorMenu>> XP_COLLECTOR_MENU = MENUS.register(
            "xp_collector_menu",
            () -> IMenuTypeExtension.create((windowId, inv, data) -> {
                return new XPCollectorMenu(windowId, inv, data.readBlockPos());
            })
    );
}
