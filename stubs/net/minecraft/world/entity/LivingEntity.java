// Stand-in for Minecraft 1.21.1's LivingEntity: what placement hands to Block.setPlacedBy.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
