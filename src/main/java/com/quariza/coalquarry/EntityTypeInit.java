/*
 * Registers two miscellaneous entity types, a drill and a border marker. The register is attached
 * to the mod bus by CoalQuarryMod's constructor.
 */
package com.quariza.coalquarry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EntityTypeInit {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(
            BuiltInRegistries.ENTITY_TYPE,
            CoalQuarryMod.MOD_ID
    );

    /**
     * Hitbox 0.6 wide by 1.2 tall; updateInterval(1) sends position updates every tick to clients
     * within the tracking range of 10 chunks.
     */
    public static final Supplier<EntityType<QuarryDrillEntity>> QUARRY_DRILL = ENTITIES.register("quarry_drill",
        () -> EntityType.Builder.<QuarryDrillEntity>of(QuarryDrillEntity::new, MobCategory.MISC)
            .sized(0.6f, 1.2f)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("quarry_drill")
    );

    /**
     * A small 0.3 cube updated every 20 ticks, once a second.
     */
    public static final Supplier<EntityType<QuarryBorderEntity>> QUARRY_BORDER = ENTITIES.register("quarry_border",
        () -> EntityType.Builder.<QuarryBorderEntity>of(QuarryBorderEntity::new, MobCategory.MISC)
            .sized(0.3f, 0.3f)
            .clientTrackingRange(10)
            .updateInterval(20)
            .build("quarry_border")
    );
}
