/*
 * Registers three block entity types under the "coalquarry" namespace: the digger, the quarry
 * computer and the XP collector. Each type is tied to one block from CoalQuarryMod and is built
 * with that block entity's constructor. The public suppliers stay unresolved until the deferred
 * register has been attached to the mod event bus through register and the registry event has
 * fired.
 */
package com.quariza.coalquarry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class BlockEntityTypeInit {

    /**
     * Deferred register holding every block entity type created below; entries are only created
     * when the registry event fires.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "coalquarry");

    public static final Supplier<BlockEntityType<CoalQuarryDiggerBlockEntity>> COAL_QUARRY_DIGGER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("coal_quarry_digger_block_entity",
                    () -> BlockEntityType.Builder.of(CoalQuarryDiggerBlockEntity::new,
                            CoalQuarryMod.COAL_QUARRY_DIGGER_BLOCK.get()).build(null)
            );

    public static final Supplier<BlockEntityType<QuarryComputerBlockEntity>> QUARRY_COMPUTER_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("quarry_computer_block_entity",
                    () -> BlockEntityType.Builder.of(QuarryComputerBlockEntity::new,
                            CoalQuarryMod.QUARRY_COMPUTER_BLOCK.get()).build(null)
            );

    public static final Supplier<BlockEntityType<XPCollectorBlockEntity>> XP_COLLECTOR_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("xp_collector_block_entity",
                    () -> BlockEntityType.Builder.of(XPCollectorBlockEntity::new,
                            CoalQuarryMod.XP_COLLECTOR_BLOCK.get()).build(null)
            );

    /**
     * This must be called while the mod is being constructed, before registry events fire;
     * otherwise reading any supplier above fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
